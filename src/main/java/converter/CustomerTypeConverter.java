package converter;

/**
 * Customer type: 'R' is "Retail" and 'W' is "Wholesale".
 */
public class CustomerTypeConverter extends BaseConverter {

    public CustomerTypeConverter() {
        super(new Character[] { 'R', 'W' }, new String[] { "Retail", "Wholesale" });
    }
}
