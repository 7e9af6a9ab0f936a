package sdk.lorbenor;

/**
 * A read barcode in the history: the link it opens and the title of that page. Two barcodes with
 * the same link are the same barcode.
 */
public class BLKBarcode {
    private final String url;
    private String title;

    public BLKBarcode(String url) {
        this.url = url;
        this.title = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BLKBarcode && url.equals(((BLKBarcode) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
