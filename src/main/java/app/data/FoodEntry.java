/*
 * Adds a quantity, a name and a description to Entry. The text fields start as empty strings and
 * the quantity starts at zero.
 */
package app.data;

/** Entry with a quantity, a name and a description. */
public class FoodEntry extends Entry {

    private double quantity = 0;
    private String description = "";
    private String name = "";

    public double getQuantity() {
        return quantity;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }
}
