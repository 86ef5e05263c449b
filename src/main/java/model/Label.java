package model;

// A short text that a place shows on its marker, such as a price; "" for none.
public final class Label {
    public final String label;

    public Label(String label) {
        this.label = label;
    }
}
