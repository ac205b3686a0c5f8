/*
 * Plain Document subclass that adds two bean properties, a String number and an Integer quantity;
 * @SchemaOptions places it in the orders collection.
 */
package sx.microservices.framework.service.configurator;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.schema.annotation.SchemaOptions;

/**
 * A typed document with no schema file: SyntheticSchemaConfigurator makes its schema.
 */
@SchemaOptions(collection = "orders")
public class Order extends Document {

    private String number;
    private Integer quantity;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
