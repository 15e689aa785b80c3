/*
 * Maps each three-letter AAMVA element id to a named field. getByCode checks the entries one by
 * one in declaration order, and an id with no entry falls back to Unknown.
 */
package io.gallero.barcodescanner.model.aamva

/**
 * Data elements of an AAMVA driver-licence or ID-card subfile, by their three-letter element id.
 */
enum class AAMVARecordFieldType(val code: String) {
    /**
     * Its empty code cannot equal the three-letter ids the parser cuts, so it is reached through
     * the fallback.
     */
    Unknown(""),
    VehicleClass("DCA"),
    RestrictionCodes("DCB"),
    EndorsementCodes("DCD"),
    DocumentExpirationDate("DBA"),
    FamilyName("DCS"),
    FirstName("DAC"),
    MiddleName("DAD"),
    DocumentIssueDate("DBD"),
    DateOfBirth("DBB"),
    Sex("DBC"),
    EyeColor("DAY"),
    Height("DAU"),
    AddressStreet1("DAG"),
    AddressStreet2("DAH"),
    AddressCity("DAI"),
    AddressJurisdictionCode("DAJ"),
    AddressPostalCode("DAK"),
    CustomerIdNumber("DAQ"),
    DocumentDiscriminator("DCF"),
    CountryIdentification("DCG"),
    FamilyNameTruncation("DDE"),
    FirstNameTruncation("DDF"),
    MiddleNameTruncation("DDG"),
    HairColor("DAZ"),
    WeightPounds("DAW"),
    ComplianceType("DDA"),
    CardRevisionDate("DDB"),
    InventoryControlNumber("DCK");

    companion object {
        @JvmStatic
        fun getByCode(code: String): AAMVARecordFieldType = values().firstOrNull { it.code == code } ?: Unknown
    }
}
