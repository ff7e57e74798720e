package net.daum.mf.map.api;

/**
 * Stand-in for the Daum map SDK's MapPOIItem: keeps a marker's name, point, type, image and tag.
 */
public class MapPOIItem {
    public enum MarkerType {
        BluePin, CustomImage
    }

    String itemName;
    MapPoint mapPoint;
    MarkerType markerType = MarkerType.BluePin;
    int customImageResourceId;
    private int tag;

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setMapPoint(MapPoint mapPoint) {
        this.mapPoint = mapPoint;
    }

    public void setMarkerType(MarkerType markerType) {
        this.markerType = markerType;
    }

    public void setCustomImageResourceId(int resourceId) {
        this.customImageResourceId = resourceId;
    }

    /** The plain drawing shows the image at its own size either way. */
    public void setCustomImageAutoscale(boolean autoscale) {
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
