/*
 * Holds the app's settings in nested groups for outlets, version, competitors, surveys, vendors,
 * sales, receipts and general options, and Gson serialized names tie the fields to JSON keys.
 * Field initializers and the nested constructors supply defaults, so a plain new instance already
 * has every group filled. getDefault builds one instance and turns the outlet geo-fence off with a
 * radius of zero. Callers read the fields directly; only Version and Surveys carry logic.
 */
package com.nortatra.uwanjani.structures;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.helpers.NortatraConfig;

// this will be populated using json etc to determine the default settings for the app
public final class SabianAppSettings extends  SabianBase {

    @SerializedName("outlet")
    public Outlet outlet = new Outlet();
    @SerializedName("version")
    public Version version = new Version();
    @SerializedName("competitors")
    public Competitors competitors = new Competitors();
    @SerializedName("surveys")
    public Surveys surveys = new Surveys();
    @SerializedName("vendors")
    public Vendors vendors = new Vendors();
    @SerializedName("sales")
    public Sales sales = new Sales();
    @SerializedName("receipts")
    public Receipts receipts = new Receipts();
    @SerializedName("general")
    public General general = new General();

    // returns the default sabian app settings
    public static SabianAppSettings getDefault(){

        // Reassigns each group except version, which keeps the object from its field initializer.
        // These reassignments match the initializers, so the only effect that differs from new
        // SabianAppSettings() is a geo-fence radius of 0 instead of 100.
        SabianAppSettings settings = new SabianAppSettings();
        settings.outlet = new Outlet();
        settings.competitors = new  Competitors();
        settings.surveys = new   Surveys();
        settings.vendors = new  Vendors();
        settings.sales = new  Sales();
        settings.receipts = new Receipts();
        settings.general = new General();

        settings.outlet.isGeoFenceActive = false;
        settings.outlet.geoFenceRadius = 0.0F;

        return settings;
    }


    public static final class Outlet {

        public String[] userActions = new String[]{"contact", "edit"};

        /**
         * Defaults to off with a radius of 100, which getDefault lowers to zero.
         */
        @SerializedName("GeoFenceActive")
        public boolean isGeoFenceActive = false;

        @SerializedName("GeoFenceRadius")
        public float geoFenceRadius = 100F;
    }

    public static final class Version {
        @SerializedName("Code")
        public int code;

        @SerializedName("Name")
        public String name;

        @SerializedName("Description")
        public String description;

        @SerializedName("LeastCode")
        public int leastCode;

        @SerializedName("Features")
        public String[] features;

        @SerializedName("IsCritical")
        public boolean isCritical;

        /**
         * This helps to determine if the current feature set is up to date for this version
         * ARGUMENTS:
         * NONE
         * RETURNS:
         * A boolean which indicates if this version is suppored for this version
         * SIDE EFFECTS:
         * NONE
         */
        public boolean isUpToDateWithCurrent(){
            // True when the stored code is no greater than 1612: code 1600 gives true, 1700 gives
            // false, and an unset code of 0 also gives true.
            return 1612 >= code;
        }
    }

    public static final class Competitors {
        public String[] priceKeySearch;
        public String[] quantityKeySearch;

        public Competitors(){
            priceKeySearch = new String[]{"competitor price"};
            quantityKeySearch = new String[]{"competitor quantity"};
        }
    }

    public static final class Surveys {
        /**
         * Static and transient, so Gson neither writes nor reads it; the constructor assigns this
         * same array to capabilities, so both fields refer to one object.
         */
        public static final transient String[] DEFAULT_CAPABILITIES =
                new String[]{"CategoryAudit", "SkuAudit", "ProductAudit", "CategoryAudit", "VisibilityAudit", "OutletAudit"};

        @SerializedName("clearDraftsAfterSubmit")
        public boolean clearDraftsAfterSubmit;

        @SerializedName("saveDraftsFromSubmittedSurveys")
        public boolean saveDraftsAfterSurveySubmissions;

        @SerializedName("alwaysClearLoopQuestionsWhenAddingNew")
        public boolean alwaysClearLoopQuestionsWhenAddingNew;

        @SerializedName("automaticallySelectSingleSurveys")
        public boolean automaticallySelectSingleSurveys;

        @SerializedName("automaticallySelectSingleCapabilities")
        public boolean automaticallySelectSingleCapabilities;

        @SerializedName("capabilities")
        public String[] capabilities;

        public Surveys(){
            clearDraftsAfterSubmit = true;
            saveDraftsAfterSurveySubmissions = true;
            alwaysClearLoopQuestionsWhenAddingNew = true;
            automaticallySelectSingleSurveys = true;
            automaticallySelectSingleCapabilities = true;
            capabilities = DEFAULT_CAPABILITIES;
        }

        /** Save after submission */
        public boolean isSaveDraftsAfterSurveySubmissions(){
            // True only when drafts are not cleared after submit and saving is on. With the
            // constructor defaults both flags are true, so the result is false until
            // clearDraftsAfterSubmit is turned off.
            return !clearDraftsAfterSubmit && saveDraftsAfterSurveySubmissions;
        }
    }

    public static final class Vendors {

        @SerializedName("resetVendorStockAfterReturn")
        public boolean resetVendorStockAfterReturn = true;

        @SerializedName("treatReturnedAmountAsTotalPaid")
        public boolean treatReturnedAmountAsTotalPaid = false;
    }

    public static final class General {

        /**
         * Holds the NortatraConfig.FEEDBACK_EMAILS array itself, so a change through either reference
         * shows in both.
         */
        public String[] feedBackEmails = NortatraConfig.FEEDBACK_EMAILS;
        public boolean alwaysAttachFeedBackEmailsToCompanyEmails = true;
        public boolean alwaysAttachStackTraceToErrorReport = true;

        public boolean isOfflineModeActive = true;

    }

    public static final class Sales {

        /**
         * Starts null, as do currency, taxPin and taxEndpoints, until something assigns them.
         */
        public SabianCompany company = null;

        public String taxGeneratorCode = "P%sL";
        public String invoiceNumberSequenceType = "customerAndSequence";
        public boolean reCalculateReceiptTaxBeforeSubmission = true;
        public float taxRate = 16F; //vat etc, given as a percentage
        public boolean isTaxInclusive = true; // if tax is inclusive
        public String currency = null; //anything like KSH, USH etc
        public boolean allowZeroSalesTaxGeneration = false; //if zero sales should generate invoice numbers
        public boolean useCompanyTaxPinAsInvoicePin = false; // if the tax number should be used as the invoice pin as well (instead of the tax generator code)

        public String taxPin;

        /**
         * Defaults to a company object built from a fixed name. The fields in this class have no
         * serialized names, so Gson uses their Java names as JSON keys.
         */
        public SabianCompany taxInstitution = new SabianCompany("KRA");
        public TaxEndpoints taxEndpoints;


    }

    /**
     * Holds the switches for receipt queueing, printing and syncing. Like General, Sales and
     * Outlet's userActions, its fields carry no serialized names, so their JSON keys are the Java
     * field names.
     */
    public static class Receipts {

        public long queueDelay = 3L;
        public boolean allowMultiplePrinting = false;
        public boolean allowPrinterConnectionResetWhenDisconnected = true;
        public String[] printerDisconnectionErrorKeyWords = new String[]{
                "broken pipe"
        };
        public boolean allowQRCodePrinting = true;
        public boolean allowTestPrint = false;
        public boolean allowZeroSalesPrinting = false;

        public boolean mapDataBeforeProcessingReceipts = true;

        public boolean alwaysAutoSyncReceipts = true;


    }
}
