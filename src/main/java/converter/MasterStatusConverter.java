package converter;

/**
 * Status of master records: 'A' is "Active" and 'I' is "Inactive". Lookups and reports select
 * only status 'A'.
 */
public class MasterStatusConverter extends BaseConverter {

    public MasterStatusConverter() {
        super(new Character[] { 'A', 'I' }, new String[] { "Active", "Inactive" });
    }
}
