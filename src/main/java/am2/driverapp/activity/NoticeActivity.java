/*
 * Lists notices in an expandable list, fetched page by page through NoticeModule, which owns both
 * the request and the adapter. onCreate requests page 1, and the scroll listener asks for the next
 * page when the user reaches the bottom of the list.
 */
package am2.driverapp.activity;

import am2.driverapp.R;
import am2.driverapp.data.NoticeModule;
import am2.driverapp.util.Define;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

public class NoticeActivity extends Activity implements Define {

    private LoadingActivity mLoadingActivity;

    private NoticeModule mNoticeModule = null;

    //공지사항 list view
    private ExpandableListView mNoticeListView = null;
    private ExpandableListAdapter mNoticeAdapter = null;

    /**
     * Last page requested; it is incremented only just before the next request is sent.
     */
    private Integer page = 1;
    private String mDriverCode;
    /**
     * Prevents repeat requests while the bottom stays in view: it is set when the end is reached
     * and cleared once a scroll leaves the end. Starting at true stops the first layout from
     * firing a request, because an empty list already satisfies 0 + 0 == 0.
     */
    private Boolean bFooter = true;

    // 엑티비티 생성 및 라이프 사이클 함수
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice);

        // 알림 소리 조절 바를 누를 경우 Music 소리어 조절 가능하도록
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        mLoadingActivity = ((LoadingActivity) LoadingActivity.mLoadingActivity);


        // 로딩액티비티가 살아 있지 않으면 종료
        if (mLoadingActivity == null) {
            finish();
            return;
        }

        // 변수 초기화
        mNoticeModule = new NoticeModule(this, "more");
        // The list shows NoticeModule's own adapter; this activity has no receive handler and only
        // triggers requests.
        mNoticeAdapter = mNoticeModule.getAdapter();

        // 스크린 세이버(Screen Saver)를 무시
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //공지사항 화면을 구성하는 리소스를 초기화
        mNoticeListView = (ExpandableListView) findViewById(R.id.notice_list_view);

        TextView mMoreTitle = (TextView)findViewById(R.id.more_title_txt);
        mMoreTitle.setText(R.string.notice_t);

        mDriverCode = mLoadingActivity.getDriverCode();

        // A null indicator removes the default expand arrow from each group row.
        mNoticeListView.setGroupIndicator(null);
        mNoticeListView.setAdapter(mNoticeAdapter);
        mNoticeListView.setOnScrollListener(new MyOnScroll());

        // 공지사항 요청 패킷을 전송
        mNoticeModule.sendProtocol(mDriverCode, "1", page);
    }

    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_back:
                finish();
        }
    }


    // 스크롤 리스너: 목록 끝에 닿으면 다음 페이지 요청
    private class MyOnScroll implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // The end is reached when the visible range finishes at the last item; for example,
            // first 5 plus 5 visible equals 10 total.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {

                if (!bFooter) {
                    bFooter = true;

                    // Another page is requested only when getReceiveDataCnt() is 10 or more;
                    // otherwise reaching the bottom sends nothing.
                    if (mNoticeModule.getReceiveDataCnt() > 9) {
                        page++;
                        mNoticeModule.sendProtocol(mDriverCode, "1", page);
                    }
                }
            } else {
                bFooter = false;
            }
        }

    }


}
