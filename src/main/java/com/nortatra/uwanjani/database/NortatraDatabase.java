/*
 * Creates and migrates the app's local SQLite schema through Android's SQLiteOpenHelper, and
 * offers a few helpers for running raw SQL. A fresh install goes through onCreate, which calls the
 * schema steps in release order with the upgrade flag false, so each step creates its tables but
 * skips ALTERs for columns the CREATE statements already hold. An existing file goes through
 * onUpgrade, which calls only the steps newer than the stored version, with the flag true. One
 * helper object is shared through a lazily built static field. CURRENT_VERSION decides which of
 * the two paths the framework takes when the database is first opened for reading or writing.
 * isFieldExist checks whether a column exists before some ALTERs, and getData and executeQuery run
 * arbitrary statements for callers.
 */
package com.nortatra.uwanjani.database;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorbevan.utilities.SabianUtilities;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The framework calls onCreate when the file has no schema version and onUpgrade when the stored
 * version is below CURRENT_VERSION. It runs both inside its own transaction and records the new
 * version only when the method returns normally.
 */
public class NortatraDatabase extends SQLiteOpenHelper {
	/**
	 * The shared helper, set on the first getInstance call and kept for the rest of the process.
	 */
	private static NortatraDatabase sdb;
	/**
	 * File name in the app's database directory. A different name makes the helper open a new,
	 * empty file and run onCreate.
	 */
	public static final String DB_NAME = "UwanjaniDB.db";


	/**
	 * Builds the helper from the context of the first call. Later calls ignore their context
	 * argument and return that same object.
	 */
	public static NortatraDatabase getInstance(Context context) {
		if(sdb == null) {
			sdb = new NortatraDatabase(context);
		}
		return sdb;
	}

	/**
	 * Stored schema versions. Each guard in onUpgrade compares the stored version with one of
	 * these, so their numeric order must follow the order in which the steps run.
	 */
	public static final int VERSION_LUNA = 101;
	public static final int VERSION_LUNA_V2 = 102;
	public static final int VERSION_LUNA_V3 = 103;
	public static final int VERSION_LUNA_V4 = 104;
	public static final int VERSION_LUNA_V5 = 105;

	public static final int VERSION_TRITON = 200;
	public static final int VERSION_TRITON_V2 = 201;
	public static final int VERSION_TRITON_V3 = 203;
	public static final int VERSION_TRITON_V4 = 204;
	public static final int VERSION_TRITON_V5 = 205;
	public static final int VERSION_TRITON_V6 = 206;
	public static final int VERSION_TRITON_V7 = 207;
	public static final int VERSION_TRITON_V8 = 208;
	public static final int VERSION_TRITON_V9 = 209;
	public static final int VERSION_TRITON_V10 = 210;
	public static final int VERSION_PHOEBE = 300;
	public static final int VERSION_PHOEBE_V2 = 301;
	public static final int VERSION_PHOEBE_V3 = 302;
	public static final int VERSION_PHOEBE_V4 = 303;
	public static final int VERSION_PHOEBE_V5 = 304;
	public static final int VERSION_PHOEBE_V6 = 305;
	public static final int VERSION_PHOEBE_V7 = 306;
	public static final int VERSION_PHOEBE_V8 = 307;
	public static final int VERSION_PHOEBE_V9 = 308;
	public static final int VERSION_PHOEBE_V10 = 309;
	public static final int VERSION_CALLISTO_V1 = 401;
	public static final int VERSION_CALLISTO_V2 = 402;
	public static final int VERSION_CALLISTO_V3 = 403;
	public static final int VERSION_CALLISTO_V4 = 404;
	public static final int VERSION_CALLISTO_V5 = 405;
	public static final int VERSION_CALLISTO_V6 = 406;


	/**
	 * The version passed to SQLiteOpenHelper. Moving it to a new constant needs a new step call at
	 * the end of onCreate and at the end of onUpgrade, guarded there by the constant just before
	 * it.
	 */
	public static final int CURRENT_VERSION = VERSION_CALLISTO_V6 ;

	/**
	 * Table names used by the steps below. SQLite matches table names without regard to case, so
	 * TB_ATTENDANCE ("Checkins") and the literal CheckIns both reach the table built in
	 * init_db_luna.
	 */
	public static final String TB_USERS = "Users";
	public static final String TB_OUTLETS = "Outlets";
	public static final String TB_ROUTES = "Routes";
	public static final String TB_ATTENDANCE = "Checkins";
	public static final String TB_REGION_ATTENDANCE = "RegionCheckIns";
	public static final String TB_TASKS = "Tasks";
	public static final String TB_UNIQUE_ANSWERS = "ProductUniqueQuestionAnswers";
	public static final String TB_MESSAGES = "Messages";
	public static final String TB_AUDITS = "Audits";
	public static final String TB_CATEGORIES = "Categories";
	public static final String TB_COMPANY_COMPETITORS = "CompanyCompetitors";
	public static final String TB_DISTRIBUTORS = "Distributors";
	public static final String TB_MARKET_INFORMATION = "MarketInformation";
	public static final String TB_ORDERS = "Orders";
	public static final String TB_OUTLET_ASSIGNMENTS = "OutletAssignments";
	public static final String TB_OUTLET_POSITIONS = "OutletPositions";
	public static final String TB_OUTLET_TYPES = "OutletTypes";
	public static final String TB_PRODUCT_PUSH = "ProductPush";
	public static final String TB_PRODUCTS = "Products";
	public static final String TB_REPORTS = "Reports";
	public static final String TB_SKUS = "SKUs";
	public static final String TB_OFFLINE = "OfflineData";
	public static final String TB_MEDIA = "Media";
	public static final String TB_METAS = "AnyMeta";
	public static final String TB_OUTLET_META = "OutletMeta";
	public static final String TB_USER_META = "UserMeta";
	public static final String TB_ATTENDANCE_META = "AttendanceMeta";
	public static final String TB_SURVEYS = "ProductSurveys";
	public static final String TB_QUESTION_MEDIA = "ProductSurveyQuestionMedia";
	public static final String TB_QUEUED_QUESTIONS = "ProductSurveyQueuedQuestions";
	public static final String TB_QUESTIONS = "ProductSurveyQuestions";
	public static final String TB_QUESTION_DRAFTS = "ProductSurveyQuestionDrafts";
	public static final String TB_AUDIT_ITEMS = "AuditItems";
	public static final String TB_PRICING = "ProductPricing";
	public static final String TB_COMPETITORS_SUMMARY_LIST = "CompetitorsList";
	public static final String TB_POS_MATERIALS = "PosMaterials";
	public static final String TB_WAREHOUSES = "WareHouses";
	public static final String TB_SALES_TARGETS = "SalesTargets";
	public static final String TB_CATEGORY_CATALOG = "CategoryCatalog";
	public static final String TB_PRODUCT_STOCK = "ProductStock";
	public static final String TB_SALES_ORDERS = "SalesOrders";
	public static final String TB_SALES_ORDERS_ITEMS = "SalesOrderItems";
	public static final String TB_SALES = "Sales";
	public static final String TB_SALES_ITEMS = "SalesItems";

	public static final String TB_RECEIPT_LOGS = "ReceiptLogs";
	public static final String TB_RECEIPT_LOG_ITEMS = "ReceiptLogItems";
	public static final String TB_OPTIONS = "Options";

	
	/**
	 * Protected, so other code obtains the helper through getInstance. The null factory makes the
	 * framework use its default cursors.
	 */
	protected NortatraDatabase(Context context) {
		super(context, DB_NAME, null, CURRENT_VERSION );
	}

	
	/**
	 * Builds the full schema on an empty file by running every step with false. init_db_luna_v3
	 * and init_db_luna_v5 are left out because the Users and Routes CREATE statements in
	 * init_db_luna already contain the columns those two steps add.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//Luna
		init_db_luna( db );
		init_db_luna_v2( db , false );
		//Triton
		init_db_triton( db, false );
		init_db_triton_v2( db, false );
		init_db_triton_v3( db ,false);
		init_db_triton_v4(db, false);
		init_db_triton_v5(db, false);
		init_db_triton_v6(db, false);
		init_db_triton_v7(db, false);
		init_db_triton_v8(db, false);
		init_db_triton_v9(db, false);
		init_db_triton_v10(db, false);
		//Phoebe
		init_db_phoebe(db, false);
		init_db_phoebe_v2(db, false);
		init_db_phoebe_v3(db, false);
		init_db_phoebe_v4(db, false);
		init_db_phoebe_v5(db, false);
		init_db_phoebe_v6(db, false);
		init_db_phoebe_v7(db, false);
		init_db_phoebe_v8(db, false);
		init_db_phoebe_v9(db, false);
		init_db_phoebe_v10(db, false);
		init_db_callisto_v1(db, false);
		init_db_callisto_v2(db, false);
		init_db_callisto_v3(db, false);
		init_db_callisto_v4(db, false);
		init_db_callisto_v5(db, false);
		init_db_callisto_v6(db, false);
	}

	/**
	 * The guards are separate ifs, not else-ifs, so an old file falls through every later step in
	 * order. Each guard tests the version just before the step it runs. For example, oldVersion
	 * 305 (VERSION_PHOEBE_V6) first matches the check that runs init_db_phoebe_v7, then every
	 * later check: ten steps, ending with init_db_callisto_v6.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion , int newVersion) {
		if( oldVersion <= VERSION_LUNA )
			init_db_luna_v2( db , true );
		if( oldVersion <= VERSION_LUNA_V2 )
			init_db_luna_v3( db , true);
		// No step for VERSION_LUNA_V4 is called. Files at 103 or 104 reach init_db_luna_v5 through
		// this single guard, and files at 102 or below run init_db_luna_v3 first and then this
		// one.
		if( oldVersion <= VERSION_LUNA_V4 )
			init_db_luna_v5(db,true);
		if(oldVersion <= VERSION_LUNA_V5)
			init_db_triton(db,true);
		if(oldVersion <= VERSION_TRITON)
			init_db_triton_v2(db,true);
		if(oldVersion <= VERSION_TRITON_V2)
			init_db_triton_v3(db,true);
		if(oldVersion <= VERSION_TRITON_V3)
			init_db_triton_v4(db,true);
		if(oldVersion <= VERSION_TRITON_V4)
			init_db_triton_v5(db,true);
		if(oldVersion <= VERSION_TRITON_V5)
			init_db_triton_v6(db,true);
		if(oldVersion <= VERSION_TRITON_V6)
			init_db_triton_v7(db,true);
		if(oldVersion <= VERSION_TRITON_V7)
			init_db_triton_v8(db,true);
		if(oldVersion <= VERSION_TRITON_V8)
			init_db_triton_v9(db,true);
		if(oldVersion <= VERSION_TRITON_V9)
			init_db_triton_v10(db,true);
		// From here on the guard bodies are braced, but the fall-through works exactly as above.
		if(oldVersion <= VERSION_TRITON_V10){
			init_db_phoebe(db, true);
		}
		if(oldVersion <= VERSION_PHOEBE){
			init_db_phoebe_v2(db, true);
		}
		if(oldVersion <= VERSION_PHOEBE_V2){
			init_db_phoebe_v3(db, true);
		}
		if(oldVersion <= VERSION_PHOEBE_V3){
			init_db_phoebe_v4(db, true);
		}
		if(oldVersion <= VERSION_PHOEBE_V4){
			init_db_phoebe_v5(db, true);
		}
		if(oldVersion <= VERSION_PHOEBE_V5){
			init_db_phoebe_v6(db, true);
		}
		if(oldVersion <= VERSION_PHOEBE_V6){
			init_db_phoebe_v7(db, true);
		}
		if(oldVersion <= VERSION_PHOEBE_V7){
			init_db_phoebe_v8(db, true);
		}
		if(oldVersion <= VERSION_PHOEBE_V8){
			init_db_phoebe_v9(db, true);
		}
		if(oldVersion <= VERSION_PHOEBE_V9){
			init_db_phoebe_v10(db, true);
		}
		if(oldVersion <= VERSION_PHOEBE_V10){
			init_db_callisto_v1(db, true);
		}
		if(oldVersion <= VERSION_CALLISTO_V1){
			init_db_callisto_v2(db, true);
		}
		if(oldVersion <= VERSION_CALLISTO_V2){
			init_db_callisto_v3(db, true);
		}
		if(oldVersion <= VERSION_CALLISTO_V3){
			init_db_callisto_v4(db, true);
		}
		if(oldVersion <= VERSION_CALLISTO_V4){
			init_db_callisto_v5(db, true);
		}
		if(oldVersion <= VERSION_CALLISTO_V5){
			init_db_callisto_v6(db, true);
		}
	}
	/**
	 * First-release tables, built with plain CREATE TABLE, so the step only works on a file that
	 * has none of them; onCreate is its only caller. Several of these statements already hold
	 * columns that later steps add by ALTER on upgrade, for example PhotoUrl, UserToken, IsAdmin
	 * and Company on Users, and VisitDay, IsCheckedOut and BoundaryCoordinates on Routes.
	 */
	private void init_db_luna(SQLiteDatabase db ) {
		db.execSQL("CREATE TABLE "+TB_USERS+" ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, UserID INTEGER NOT NULL, Firstname TEXT, Lastname TEXT, Email TEXT, IDNumber TEXT, PhotoUri TEXT, CompanyID INTEGER,PhotoUrl TEXT,UserToken TEXT,IsAdmin INTEGER,Modules TEXT,Company TEXT)");
		db.execSQL("CREATE TABLE "+TB_OPTIONS+" ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, option_key TEXT, option_value TEXT )" );
		db.execSQL("CREATE TABLE "+TB_OUTLETS+" ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, OutletID INTEGER, RouteID INTEGER, Name TEXT, PhotoUrl TEXT, Longitude INTEGER, Latitude INTEGER,Contacts TEXT,ContactPerson TEXT,CompanyID INTEGER,UserID INTEGER,TodaysCheckInCount INTEGER,TodaysCheckOutCount INTEGER,TodaysOrdersCount INTEGER,TodaysAuditCount INTEGER,CategoryID INTEGER,CategoryName TEXT,CategoryTypeID INTEGER,CategoryTypeName TEXT,AlternateContacts TEXT,WareHouseID INTEGER,WareHouseName TEXT,Address Text,RoleID INTEGER,RoleName INTEGER,EmailAddress TEXT,TodaysSalesCount INTEGER,IsOnline INTEGER)" );
		db.execSQL("CREATE TABLE "+TB_ROUTES+" ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, RouteID INTEGER, UserID INTEGER, RouteName TEXT,Longitude TEXT,Latitude TEXT,RadiusCover TEXT,VisitDay Text,IsCheckedOut INTEGER DEFAULT 0,BoundaryCoordinates TEXT )" );
		// Created under the literal name CheckIns rather than through TB_ATTENDANCE. Later ALTERs
		// use both spellings and reach the same table.
		db.execSQL("CREATE TABLE CheckIns ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, CheckInID INTEGER, OutletID INTEGER, WareHouseID INTEGER,UserID INTEGER, CheckInTime TEXT, CheckOutTime TEXT,AttendanceTime TEXT,AttendanceType TEXT,Longitude INTEGER,Latitude INTEGER,Photo TEXT,CompanyID Integer,IsOnline Integer)" );
		db.execSQL("CREATE TABLE "+TB_TASKS+" ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, UserID INTEGER, OutletID INTEGER, RouteID INTEGER, Date TEXT, Task TEXT)" );
	}
	/**
	 * Creates Messages whatever the flag is. On upgrade this runs only for files at VERSION_LUNA
	 * or older, which must not already have the table.
	 */
	private void init_db_luna_v2(SQLiteDatabase db, boolean do_upgrade ) {
		db.execSQL("CREATE TABLE "+TB_MESSAGES+" ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, UserID INTEGER, Message TEXT, Subject TEXT, Type TEXT, RouteID INTEGER, Photos TEXT, IsUsers INTEGER, IsRoute TEXT, IsSeen INTEGER, CompanyID INTEGER)" );
	}

	/**
	 * Adds PhotoUrl to Users for files at VERSION_LUNA_V2 or older. Only onUpgrade calls this.
	 */
	private void init_db_luna_v3(SQLiteDatabase db, boolean b) {
		db.execSQL("ALTER TABLE "+TB_USERS+" ADD COLUMN PhotoUrl TEXT" );
	}

	/**
	 * Adds the three location columns to Routes one statement at a time. Nothing here catches
	 * errors, so a failing ALTER throws out of onUpgrade, the helper's transaction is not
	 * committed, and the stored version stays as it was.
	 */
	private void init_db_luna_v5(SQLiteDatabase db, boolean b) {
		String queries[] = {"ALTER TABLE "+TB_ROUTES+" ADD COLUMN Longitude TEXT","ALTER TABLE "+TB_ROUTES+" ADD COLUMN Latitude TEXT","ALTER TABLE "+TB_ROUTES+" ADD COLUMN RadiusCover TEXT"};
		for(String query:queries){
			db.execSQL(query);
		}
	
	}
	/**
	 * On upgrade, first widens Outlets and CheckIns with columns that the first-release CREATEs
	 * now already include. Then, on both paths, it creates the Triton tables with plain CREATE
	 * TABLE.
	 */
	private void init_db_triton(SQLiteDatabase db, boolean do_upgrade) {

		if(do_upgrade){
			// ContactPerson, Contacts and Photo are added without a declared type. SQLite accepts
			// that, and such columns keep each value in the type it was stored with.
			String queries[] = {"ALTER TABLE "+TB_OUTLETS+" ADD COLUMN ContactPerson","ALTER TABLE "+TB_OUTLETS+" ADD COLUMN Contacts","ALTER TABLE "+TB_OUTLETS+" ADD COLUMN CompanyID INTEGER","ALTER TABLE CheckIns ADD COLUMN Longitude INTEGER","ALTER TABLE CheckIns ADD COLUMN Latitude INTEGER","ALTER TABLE CheckIns ADD COLUMN Photo","ALTER TABLE CheckIns ADD COLUMN CompanyID Integer"};
			for(String query:queries){
				db.execSQL(query);
			}
		}
		db.execSQL("CREATE TABLE "+TB_AUDITS+" ( _id INTEGER PRIMARY KEY AUTOINCREMENT, AuditID INTEGER, UserID INTEGER, OutletID INTEGER, DeviceTime TEXT, AuditData TEXT )" );
		db.execSQL("CREATE TABLE "+TB_CATEGORIES+" ( _id INTEGER PRIMARY KEY AUTOINCREMENT, CategoryID INTEGER, Name TEXT, ParentID INTEGER, CompanyID INTEGER )" );
		db.execSQL("CREATE TABLE "+TB_COMPANY_COMPETITORS+" ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, CompetitorID INTEGER, Name TEXT, CategoryID INTEGER, SubCategoryID INTEGER, CompanyID INTEGER)" );
		db.execSQL("CREATE TABLE "+TB_DISTRIBUTORS+" ( _id INTEGER PRIMARY KEY AUTOINCREMENT, DistributorID INTEGER, Name TEXT, RegionID INTEGER)" );
		db.execSQL("CREATE TABLE "+TB_MARKET_INFORMATION+" ( _id INTEGER PRIMARY KEY AUTOINCREMENT, MarketID INTEGER, UserID INTEGER, OrderID INTEGER, MarketData TEXT )" );
		db.execSQL("CREATE TABLE "+TB_ORDERS+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, OrderID INTEGER,UserID INTEGER, OutletID INTEGER, DeviceTime TEXT, OrderData TEXT)");
		db.execSQL("CREATE TABLE "+TB_OUTLET_ASSIGNMENTS+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, AssignmentID INTEGER, UserID INTEGER, RegionID INTEGER, VisitDay TEXT, CompanyID INTEGER)");
		db.execSQL("CREATE TABLE "+TB_OUTLET_POSITIONS+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, OutletPositionID INTEGER, Name TEXT, CompanyID INTEGER)" );
		db.execSQL("CREATE TABLE "+TB_OUTLET_TYPES+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, OutletTypeID INTEGER, Name TEXT, CompanyID INTEGER)" );
		db.execSQL("CREATE TABLE "+TB_PRODUCT_PUSH+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, PushID INTEGER, UserID INTEGER, RegionID INTEGER, ProductID INTEGER, Name TEXT, CategoryID INTEGER, SubCategoryID INTEGER, CategoryName TEXT, SubCategoryName Text, CompanyID INTEGER)");
		db.execSQL("CREATE TABLE "+TB_PRODUCTS+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ProductID INTEGER, Name TEXT, CategoryID INTEGER, SubCategoryID INTEGER, Barcode TEXT, Description TEXT, CompanyID INTEGER,SKUIDs TEXT,SKUNames TEXT)");
		db.execSQL("CREATE TABLE "+TB_REPORTS+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ReportID INTEGER, UserID INTEGER, Report TEXT, DeviceTime TEXT, Longitude INTEGER, Latitude INTEGER, DeviceID INTEGER, Photos TEXT)");
		db.execSQL("CREATE TABLE "+TB_SKUS+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, SkuID INTEGER, ProductID INTEGER, Name TEXT, Stock INTEGER, Value INTEGER,BarCode TEXT, ReceivingUnits INTEGER,IsCalculatable INTEGER,PackagingName TEXT,IsTaxInclusive INTEGER,Price INTEGER,TaxRate INTEGER,Currency TEXT)");

		// Logged on both the create and upgrade paths, so the message alone does not show which
		// path ran.
		SabianUtilities.WriteLog("Database has been upgraded to Triton");
	}

	private void init_db_triton_v2(SQLiteDatabase db, boolean do_upgrade) {

		if(do_upgrade){
			// The daily counter columns on Outlets, added only on upgrade. The Outlets CREATE in
			// init_db_luna already has all five.
			String queries[] = {"ALTER TABLE "+TB_OUTLETS+" ADD COLUMN UserID INTEGER","ALTER TABLE "+TB_OUTLETS+" ADD COLUMN TodaysCheckInCount INTEGER","ALTER TABLE "+TB_OUTLETS+" ADD COLUMN TodaysCheckOutCount INTEGER","ALTER TABLE "+TB_OUTLETS+" ADD COLUMN TodaysOrdersCount INTEGER","ALTER TABLE "+TB_OUTLETS+" ADD COLUMN TodaysAuditCount INTEGER"};
			for(String query:queries){
				db.execSQL(query);
			}
		}
		// The Attendance name is a literal, not one of the TB_ constants, so code that looks
		// tables up by constant will not find it under TB_ATTENDANCE. That constant names
		// CheckIns.
		db.execSQL("CREATE TABLE Attendance (_id INTEGER PRIMARY KEY AUTOINCREMENT, AttendanceID INTEGER, OutletID INTEGER,WareHouseID INTEGER,UserID INTEGER,Latitude INTEGER, Longitude INTEGER, PhotoUrl TEXT, Status INTEGER, CheckTime TEXT)");
		SabianUtilities.WriteLog("Database has been upgraded to Triton V2");
		
	}

	/**
	 * VisitDay goes to Routes only on upgrade. The two new tables are created on both paths with
	 * plain CREATE TABLE.
	 */
	private void init_db_triton_v3(SQLiteDatabase db, boolean do_upgrade) {
		if(do_upgrade){
			db.execSQL("ALTER TABLE "+TB_ROUTES+" ADD COLUMN VisitDay TEXT");
		}
		db.execSQL("CREATE TABLE "+TB_OFFLINE+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, OfflineID INTEGER, OutletID INTEGER,UserID INTEGER,ActionType TEXT,OfflineData TEXT,DateCreated TEXT)");
		db.execSQL("CREATE TABLE "+TB_REGION_ATTENDANCE+" ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, CheckInID INTEGER, RegionID INTEGER, UserID INTEGER, CheckInTime TEXT, CheckOutTime TEXT,Longitude INTEGER,Latitude INTEGER,Photo TEXT,CompanyID Integer)" );

		SabianUtilities.WriteLog("Database has been upgraded to Triton V3");
	}

	/**
	 * Media is created on both paths without a MediaType column. init_db_callisto_v4 adds that
	 * column on upgrade after checking whether it is already there.
	 */
	private void init_db_triton_v4(SQLiteDatabase db, boolean do_upgrade) {
		db.execSQL("CREATE TABLE "+TB_MEDIA+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, MediaID INTEGER,MediaType TEXT,UserID INTEGER,MediaData TEXT)");
		SabianUtilities.WriteLog("Database has been upgraded to Triton V4");
	}

	/**
	 * Each column is checked with isFieldExist before the ALTER. If the table was built by
	 * init_db_triton, it already has SubCategoryID and OrderID, and an unchecked ALTER would throw
	 * a duplicate-column error. Nothing else happens when the flag is false.
	 */
	private void init_db_triton_v5(SQLiteDatabase db, boolean do_upgrade) {
		if(do_upgrade){
			if(!isFieldExist(db, TB_COMPANY_COMPETITORS, "SubCategoryID")){
				db.execSQL("ALTER TABLE "+TB_COMPANY_COMPETITORS+ " ADD COLUMN SubCategoryID TEXT");
			}
			if(!isFieldExist(db, TB_ORDERS, "OrderID")){
				db.execSQL("ALTER TABLE "+TB_ORDERS+ " ADD COLUMN OrderID INTEGER");
			}
		}
		SabianUtilities.WriteLog("Database has been upgraded to Triton V5");
	}

	/**
	 * The three meta tables use _mid as their key column rather than _id, so queries written for
	 * the _id tables do not carry over to them.
	 */
	private void init_db_triton_v6(SQLiteDatabase db, boolean do_upgrade) {
		db.execSQL("CREATE TABLE "+TB_OUTLET_META+" (_mid INTEGER PRIMARY KEY AUTOINCREMENT, OutletID INTEGER,MetaKey Text,MetaValue TEXT,DateCreated TEXT)");
		db.execSQL("CREATE TABLE "+TB_USER_META+" (_mid INTEGER PRIMARY KEY AUTOINCREMENT, UserID INTEGER,MetaKey Text,MetaValue TEXT,DateCreated TEXT)");
		db.execSQL("CREATE TABLE "+TB_ATTENDANCE_META+" (_mid INTEGER PRIMARY KEY AUTOINCREMENT, AttendanceID INTEGER,MetaKey Text,MetaValue TEXT,DateCreated TEXT)");
		
		SabianUtilities.WriteLog("Database has been upgraded to Triton V6");
	}

	/**
	 * Because of DEFAULT 0, rows already in Routes read 0 for IsCheckedOut after the ALTER, not
	 * null.
	 */
	private void init_db_triton_v7(SQLiteDatabase db, boolean do_upgrade) {
		if(do_upgrade){
			db.execSQL("ALTER TABLE "+TB_ROUTES+ " ADD COLUMN IsCheckedOut INTEGER DEFAULT 0");
		}

		SabianUtilities.WriteLog("Database has been upgraded to v7");
	}

	/**
	 * Upgrade-only: the Users CREATE in init_db_luna already has UserToken.
	 */
	private void init_db_triton_v8(SQLiteDatabase db, boolean do_upgrade) {
		if(do_upgrade){
			db.execSQL("ALTER TABLE "+TB_USERS+ " ADD COLUMN UserToken TEXT");
		}

		SabianUtilities.WriteLog("Database has been upgraded to v8");
	}

	/**
	 * Upgrade-only: IsAdmin and Modules are already in the Users CREATE, so a fresh install only
	 * logs.
	 */
	private void init_db_triton_v9(SQLiteDatabase db, boolean do_upgrade) {
		if(do_upgrade){
			db.execSQL("ALTER TABLE "+TB_USERS+ " ADD COLUMN IsAdmin INTEGER");
			db.execSQL("ALTER TABLE "+TB_USERS+ " ADD COLUMN Modules TEXT");
		}

		SabianUtilities.WriteLog("Database has been upgraded to v9");
	}

	/**
	 * Upgrade-only: the SKUs CREATE in init_db_triton already declares BarCode.
	 */
	private void init_db_triton_v10(SQLiteDatabase db, boolean do_upgrade) {
		if(do_upgrade){
			db.execSQL("ALTER TABLE "+TB_SKUS+ " ADD COLUMN BarCode TEXT");
		}

		SabianUtilities.WriteLog("Database has been upgraded to v10");
	}

	/**
	 * Adds four SKU columns on upgrade. The SKUs CREATE in init_db_triton already declares them,
	 * so the create path only logs.
	 */
	private void init_db_phoebe(SQLiteDatabase db, boolean do_upgrade) {

		if(do_upgrade){
			String queries[] = {"ALTER TABLE "+TB_SKUS+ " ADD COLUMN ReceivingUnits INTEGER","ALTER TABLE "+TB_SKUS+ " ADD COLUMN IsCalculatable INTEGER","ALTER TABLE "+TB_SKUS+ " ADD COLUMN PackagingName TEXT","ALTER TABLE "+TB_SKUS+ " ADD COLUMN IsTaxInclusive INTEGER"};
			for(String query:queries){
				db.execSQL(query);
			}
		}

		SabianUtilities.WriteLog("Database has been upgraded to Phoebe");
	}

	/**
	 * IF NOT EXISTS turns this into a no-op when ProductPricing is already present, so it runs on
	 * both paths without reading the flag.
	 */
	private void init_db_phoebe_v2(SQLiteDatabase db, boolean do_upgrade) {

		db.execSQL("CREATE TABLE IF NOT EXISTS "+TB_PRICING+"  ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ID INTEGER, SkuID INTEGER, Price INTEGER, IsTaxInclusive INTEGER, TaxRate INTEGER, CustomerTypeID INTEGER, CustomerTypeName TEXT, RegionID INTEGER, Type TEXT, CustomerID INTEGER )" );

		SabianUtilities.WriteLog("Database has been upgraded to Phoebe V2");
	}

	/**
	 * Price on SKUs, upgrade-only. The message includes the flag value, so the log shows which
	 * path ran.
	 */
	private void init_db_phoebe_v3(SQLiteDatabase db, boolean do_upgrade) {

		if(do_upgrade){
			db.execSQL("ALTER TABLE "+TB_SKUS+ " ADD COLUMN Price INTEGER");
		}

		SabianUtilities.WriteLog("Database has been upgraded to Phoebe V3 "+do_upgrade);
	}
	private void init_db_phoebe_v4(SQLiteDatabase db, boolean do_upgrade) {

		if(do_upgrade){
			// only add the column when it is not there yet
			if(!isFieldExist(db, TB_SKUS, "TaxRate")){
				db.execSQL("ALTER TABLE "+TB_SKUS+ " ADD COLUMN TaxRate INTEGER");
			}
		}

		SabianUtilities.WriteLog("Database has been upgraded to Phoebe V4 Upgrade "+do_upgrade);
	}
	/**
	 * Runs the column checks whatever the flag is. On a fresh install the ProductPricing CREATE in
	 * init_db_phoebe_v2 already has Type and CustomerID, so both checks find the column and
	 * nothing is altered.
	 */
	private void init_db_phoebe_v5(SQLiteDatabase db, boolean do_upgrade) {

			if(!isFieldExist(db, TB_PRICING, "Type")){
				db.execSQL("ALTER TABLE "+TB_PRICING+ " ADD COLUMN Type TEXT");
			};
			if(!isFieldExist(db, TB_PRICING, "CustomerID")){
				db.execSQL("ALTER TABLE "+TB_PRICING+ " ADD COLUMN CustomerID INTEGER");
			};
		

		SabianUtilities.WriteLog("Database has been upgraded to Phoebe V5 Upgrade "+do_upgrade);
	}
		/**
		 * CompetitorsList rows inserted without a ProductType get 'sku'. IF NOT EXISTS leaves an
		 * existing table unchanged.
		 */
		private void init_db_phoebe_v6(SQLiteDatabase db, boolean do_upgrade) {
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TB_COMPETITORS_SUMMARY_LIST+"  ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ID INTEGER, CategoryID INTEGER,SubCategoryID INTEGER,SkuID INTEGER, ProductID INTEGER, ProductType TEXT DEFAULT 'sku', Name TEXT,Sku TEXT,SkuValue INTEGER,Product TEXT,Category TEXT,Price INTEGER )" );
			SabianUtilities.WriteLog("Database has been upgraded to Phoebe V6");
		}
		/**
		 * Same column layout as CompetitorsList minus ProductType and Price, created only if
		 * absent.
		 */
		private void init_db_phoebe_v7(SQLiteDatabase db, boolean do_upgrade) {
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TB_POS_MATERIALS+"  ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ID INTEGER, CategoryID INTEGER,SubCategoryID INTEGER,SkuID INTEGER, ProductID INTEGER, Name TEXT,Sku TEXT,SkuValue INTEGER,Product TEXT,Category TEXT)" );
			SabianUtilities.WriteLog("Database has been upgraded to Phoebe V7");
		}
	/**
	 * Currency on SKUs, upgrade-only. A single-element array keeps the same loop shape as the
	 * other steps.
	 */
	private void init_db_phoebe_v8(SQLiteDatabase db, boolean do_upgrade) {

		if(do_upgrade){
			String queries[] = {"ALTER TABLE "+TB_SKUS+ " ADD COLUMN Currency TEXT"};
			for(String query:queries){
				db.execSQL(query);
			}
		}

		SabianUtilities.WriteLog("Database has been upgraded to Phoebe v8");
	}
	/**
	 * BoundaryCoordinates on Routes, upgrade-only. The Routes CREATE in init_db_luna already has
	 * it.
	 */
	private void init_db_phoebe_v9(SQLiteDatabase db, boolean do_upgrade) {

		if(do_upgrade){
			String queries[] = {"ALTER TABLE "+TB_ROUTES+ " ADD COLUMN BoundaryCoordinates TEXT"};
			for(String query:queries){
				db.execSQL(query);
			}
		}

		SabianUtilities.WriteLog("Database has been upgraded to Phoebe v9");
	}
	/**
	 * Category columns on Outlets, upgrade-only. Other Outlets columns come later in
	 * init_db_callisto_v4.
	 */
	private void init_db_phoebe_v10(SQLiteDatabase db, boolean do_upgrade) {

		if(do_upgrade){
			String queries[] = {"ALTER TABLE "+TB_OUTLETS+ " ADD COLUMN CategoryID INTEGER","ALTER TABLE "+TB_OUTLETS+ " ADD COLUMN CategoryName TEXT"};
			for(String query:queries){
				db.execSQL(query);
			}
		}

		SabianUtilities.WriteLog("Database has been upgraded to Phoebe v10");
	}
	/**
	 * Survey tables declare PRIMARY KEY(_id) on an INTEGER column, which SQLite makes an alias of
	 * the rowid. Inserting null for _id therefore assigns the next rowid. Without AUTOINCREMENT,
	 * the ids of deleted highest rows can be handed out again.
	 */
	private void init_db_callisto_v1(SQLiteDatabase db, boolean do_upgrade) {

		// The CREATEs share one try. The first one that throws skips the rest; the error is logged
		// and not rethrown, so onUpgrade moves on to the next step and the helper still records
		// the new version.
		try{
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TB_QUESTION_DRAFTS+" ( _id INTEGER, OutletID INTEGER DEFAULT -1,QuestionnaireID INTEGER, QuestionID INTEGER,ProductID INTEGER,SkuID INTEGER,Context TEXT,ProductType TEXT,QuestionsData TEXT, UserID INTEGER, MediaData TEXT, PRIMARY KEY(_id) )" );
			db.execSQL("CREATE TABLE IF NOT EXISTS  "+TB_QUESTIONS+" ( _id INTEGER, QuestionnaireID INTEGER, UserID INTEGER, QuestionsData TEXT,PRIMARY KEY(_id)  )" );
			db.execSQL("CREATE TABLE IF NOT EXISTS  "+TB_QUEUED_QUESTIONS+" ( _id INTEGER, QuestionnaireID INTEGER, OutletID INTEGER DEFAULT -1,QuestionID INTEGER,QuestionsData TEXT, UserID INTEGER, RegionID INTEGER DEFAULT -1,Longitude REAL DEFAULT -1,Latitude REAL DEFAULT -1,ProductID INTEGER DEFAULT -1,SkuID INTEGER DEFAULT -1,Context TEXT,ProductType TEXT,MediaData TEXT, ContextData TEXT, DateAdded TEXT, PRIMARY KEY(_id) )" );
			db.execSQL("CREATE TABLE IF NOT EXISTS  "+TB_QUESTION_MEDIA+" ( _id INTEGER, QuestionnaireID INTEGER, OutletID INTEGER DEFAULT -1,QuestionID INTEGER, ProductID INTEGER,SkuID INTEGER,Context TEXT,ProductType TEXT,MediaData TEXT, MediaUri TEXT, MediaType TEXT, IsDraft INTEGER, UserID INTEGER, PRIMARY KEY(_id) )" );
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TB_SURVEYS+" (_id INTEGER, SurveyID INTEGER, UserID INTEGER,SurveyName TEXT,ResponsesCount INTEGER,ShowRespondent INTEGER,Position INTEGER DEFAULT 0, ProductID INTEGER,SkuID INTEGER,Context TEXT,ProductType TEXT,PRIMARY KEY(_id) )" );
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TB_UNIQUE_ANSWERS+" (_id INTEGER, QuestionID INTEGER, SurveyID INTEGER, Answer TEXT,ProductID INTEGER,SkuID INTEGER,Context TEXT,ProductType TEXT,IsSub INTEGER,IsOffline INTEGER,PRIMARY KEY(_id) )" );

			SabianUtilities.WriteLog("Database has been upgraded to Callisto_V1");
		}
		catch (Exception ex){
			SabianUtilities.WriteLog("Failed to upgrade database to Callisto_V1 "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	/**
	 * AuditItems already includes ProductType, and the same catch-and-log applies as in
	 * init_db_callisto_v1.
	 */
	private void init_db_callisto_v2(SQLiteDatabase db, boolean do_upgrade) {

		try{
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TB_AUDIT_ITEMS+" (_id INTEGER, AuditID INTEGER, ProductID INTEGER,SkuID INTEGER,OutletID INTEGER,UserID INTEGER,Context TEXT,DateCreated TEXT,ProductType TEXT,PRIMARY KEY(_id) )" );
			SabianUtilities.WriteLog("Database has been upgraded to Callisto_V2");
		}
		catch (Exception ex){
			SabianUtilities.WriteLog("Failed to upgrade database to Callisto_V2 "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	/**
	 * Acts only on upgrade. On a fresh install, the CREATEs in init_db_phoebe_v6,
	 * init_db_callisto_v1 and init_db_callisto_v2 already include ProductType in every table
	 * listed here.
	 */
	private void init_db_callisto_v3(SQLiteDatabase db, boolean do_upgrade) {
		if(do_upgrade){

			String[] queries= {"ALTER TABLE "+TB_SURVEYS+ " ADD COLUMN ProductType TEXT",
					"ALTER TABLE "+TB_QUESTION_DRAFTS+ " ADD COLUMN ProductType TEXT",
					"ALTER TABLE "+TB_QUEUED_QUESTIONS+ " ADD COLUMN ProductType TEXT",
					"ALTER TABLE "+TB_QUESTION_MEDIA+ " ADD COLUMN ProductType TEXT",
					"ALTER TABLE "+TB_UNIQUE_ANSWERS+ " ADD COLUMN ProductType TEXT",
					"ALTER TABLE "+TB_COMPETITORS_SUMMARY_LIST+ " ADD COLUMN ProductType TEXT DEFAULT 'sku'",
					"ALTER TABLE "+TB_AUDIT_ITEMS+ " ADD COLUMN ProductType TEXT"};
			// The ALTERs share one try, so the first one that throws leaves the rest of the list
			// unapplied. The error is only logged.
			try{
				for(String query:queries){
					db.execSQL(query);
				}
				SabianUtilities.WriteLog("Database has been upgraded to Callisto_V3");
			}
			catch (Exception ex){
				SabianUtilities.WriteLog("Failed to upgrade database to Callisto_V3 "+ex.getMessage());
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Collects every statement into one list, the CREATEs first and, on upgrade, the ALTERs after
	 * them, then runs the whole list in that order.
	 */
	private void init_db_callisto_v4(SQLiteDatabase db, boolean do_upgrade)
	{
		ArrayList<String> queries=new ArrayList<String>();
		queries.add("CREATE TABLE IF NOT EXISTS "+TB_METAS+" (_id INTEGER, OwnerID INTEGER, OwnerKey Text, MetaKey TEXT,MetaValue TEXT,DateCreated TEXT,PRIMARY KEY(_id) )");
		queries.add("CREATE TABLE IF NOT EXISTS "+TB_WAREHOUSES+" (_id INTEGER, WareHouseID INTEGER, Name Text, RegionID INTEGER,MinReorderLevel INTEGER,MaxReorderLevel INTEGER,ContactName TEXT,ContactPhone TEXT,ContactEmail TEXT,unApprovedReturns INTEGER,unApprovedTransfers INTEGER,unApprovedStock INTEGER,unApprovedOrders INTEGER,unApprovedSalesOrders INTEGER,CreatedOn TEXT,PRIMARY KEY(_id) )");
		queries.add("CREATE TABLE IF NOT EXISTS "+TB_SALES_TARGETS+" (_id INTEGER, TargetID INTEGER, UserID INTEGER, TargetType Text, TargetMode Text, TargetAmount REAL, CreatedOn TEXT,PRIMARY KEY(_id) )");
		queries.add("CREATE TABLE IF NOT EXISTS "+TB_CATEGORY_CATALOG+" (_id INTEGER, CategoryID INTEGER, CategoryType TEXT, Name TEXT, Extras TEXT,CreatedOn TEXT,PRIMARY KEY(_id) )");
		queries.add("CREATE TABLE IF NOT EXISTS "+TB_PRODUCT_STOCK+" (_id INTEGER, StockID INTEGER, OwnerID INTEGER, OwnerType TEXT, CategoryID INTEGER, ProductID INTEGER, SkuID INTEGER, CurrentStock INTEGER, OpeningStock INTEGER, ReceivingStock INTEGER, MaxReorderLevel INTEGER, MinReorderLevel INTEGER, PreOrders INTEGER, BatchNumber TEXT,ProductionDate TEXT,ExpiryDate TEXT,Extras TEXT,CreatedOn TEXT,PRIMARY KEY(_id) )");
		// The four sales tables use plain CREATE TABLE, not IF NOT EXISTS. If one of them already
		// exists, its statement throws, and through the loop below every statement after it is
		// skipped.
		queries.add("CREATE TABLE SalesOrders (_id INTEGER PRIMARY KEY AUTOINCREMENT, OrderID INTEGER,UserID INTEGER, OutletID INTEGER, RouteID INTEGER, WareHouseID INTEGER, DistributorID INTEGER, DateCreated TEXT, IsDelivered INTEGER,PayOnDelivery INTEGER,TotalQuantity INTEGER,TotalBeforeTax REAL,TotalAfterTax REAL,TotalTax REAL,TotalPaid REAL,DeliveryDate TEXT,DeliveryTime TEXT,PaymentTypes TEXT,Signature TEXT,CustomerSignature TEXT,Remarks TEXT,IsOnline INTEGER)");
		queries.add("CREATE TABLE SalesOrderItems (_id INTEGER PRIMARY KEY AUTOINCREMENT, OrderItemID INTEGER,OrderID INTEGER,ProductID INTEGER, SkuID INTEGER, SaleTypeID INTEGER, SaleType TEXT, TotalQuantity INTEGER,TotalBeforeTax REAL,TotalAfterTax REAL,TotalTax REAL)");
		queries.add("CREATE TABLE Sales (_id INTEGER PRIMARY KEY AUTOINCREMENT, SalesID INTEGER,UserID INTEGER, OutletID INTEGER, RouteID INTEGER, WareHouseID INTEGER, DistributorID INTEGER, DateCreated TEXT, TotalQuantity INTEGER,TotalBeforeTax REAL,TotalAfterTax REAL,TotalTax REAL,TotalPaid REAL,DeliveryDate TEXT,DeliveryTime TEXT,PaymentTypes TEXT,Signature TEXT,CustomerSignature TEXT,Remarks TEXT,IsOnline INTEGER)");
		queries.add("CREATE TABLE SalesItems (_id INTEGER PRIMARY KEY AUTOINCREMENT, SalesItemID INTEGER,SalesID INTEGER,ProductID INTEGER, SkuID INTEGER, SaleTypeID INTEGER, SaleType TEXT, TotalQuantity INTEGER,TotalBeforeTax REAL,TotalAfterTax REAL,TotalTax REAL)");

		
		// Adds 16 ALTERs, plus one more when MediaType is missing and one more when ContextData is
		// missing, after the 9 CREATEs.
		if(do_upgrade){
			
			String[] outletQueries={"ALTER TABLE "+TB_OUTLETS+ " ADD COLUMN CategoryTypeID INTEGER",
					"ALTER TABLE "+TB_OUTLETS+ " ADD COLUMN CategoryTypeName TEXT",
					"ALTER TABLE "+TB_OUTLETS+ " ADD COLUMN AlternateContacts TEXT",
					"ALTER TABLE "+TB_OUTLETS+ " ADD COLUMN WareHouseID INTEGER",
					"ALTER TABLE "+TB_OUTLETS+ " ADD COLUMN WareHouseName TEXT",
					"ALTER TABLE "+TB_OUTLETS+ " ADD COLUMN Address Text",
					"ALTER TABLE "+TB_OUTLETS+ " ADD COLUMN RoleID INTEGER",
					"ALTER TABLE "+TB_OUTLETS+ " ADD COLUMN RoleName INTEGER",
					"ALTER TABLE "+TB_OUTLETS+ " ADD COLUMN EmailAddress TEXT",
					"ALTER TABLE "+TB_OUTLETS+ " ADD COLUMN TodaysSalesCount INTEGER",
					"ALTER TABLE "+TB_OUTLETS+ " ADD COLUMN IsOnline INTEGER"};
			String[] checkinQueries={"ALTER TABLE "+TB_ATTENDANCE+ " ADD COLUMN WareHouseID INTEGER",
					"ALTER TABLE "+TB_ATTENDANCE+ " ADD COLUMN AttendanceTime TEXT",
					"ALTER TABLE "+TB_ATTENDANCE+ " ADD COLUMN AttendanceType TEXT",
					"ALTER TABLE "+TB_ATTENDANCE+ " ADD COLUMN IsOnline INTEGER"};
			String[] mediaQueries={"ALTER TABLE "+TB_MEDIA+ " ADD COLUMN MediaType TEXT"};
			String[] userQueries={"ALTER TABLE "+TB_USERS+ " ADD COLUMN Company TEXT"};
			
			// Groups are flattened in the order Outlets, CheckIns, Media, Users, so a failure in
			// an earlier group also stops all later groups.
			ArrayList<String[]> queriesGroups=new ArrayList<>();
			queriesGroups.add(outletQueries);
			queriesGroups.add(checkinQueries);
			// Media and the queued-questions table are the only targets checked before altering
			// here. The Outlets, CheckIns and Users ALTERs run unchecked.
			if(!isFieldExist(db, TB_MEDIA, "MediaType")){
				queriesGroups.add(mediaQueries);
			}
			queriesGroups.add(userQueries);

			for(String[] group:queriesGroups){
				queries.addAll(Arrays.asList(group));
			}
			// ContextData is appended after the flattened groups, which makes it the last
			// statement in the list.
			if(!isFieldExist(db, TB_QUEUED_QUESTIONS, "ContextData")){
				queries.add("ALTER TABLE "+TB_QUEUED_QUESTIONS+ " ADD COLUMN ContextData TEXT");
			};
		}
		// The first failing statement stops the loop, and everything after it is never attempted.
		// For example, if the Outlets ALTER for CategoryTypeID fails, the other 15 to 17 ALTERs
		// after it are skipped. Only that one error is logged.
		Exception err=null;
		// The catch sits inside the loop but breaks out at once. Unlike executeQuery, one failure
		// ends the step instead of being skipped.
		for (String query:queries){
			try{
				db.execSQL(query);
			}
			catch (Exception ex){
				err=ex;
				break;
			}
		}
		if(err == null){
			SabianUtilities.WriteLog("Database has been upgraded to Callisto_V4");
		}
		else {
			SabianUtilities.WriteLog("Failed to upgrade database to Callisto_V4 " + err.getMessage());
			err.printStackTrace();
		}
	}
	/**
	 * Creates the receipt tables on both paths. The ReceiptLogs CREATE already declares
	 * IsModifiedOnline DEFAULT 1, which init_db_callisto_v6 adds by ALTER only on upgrade.
	 */
	private void init_db_callisto_v5(SQLiteDatabase db, boolean do_upgrade){

		ArrayList<String> queries=new ArrayList<String>();
		queries.add("CREATE TABLE IF NOT EXISTS "+TB_RECEIPT_LOGS+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ReceiptID INTEGER,InvoiceID INTEGER,InvoiceNumber TEXT,UserID INTEGER, OutletID INTEGER, RouteID INTEGER, WareHouseID INTEGER, DistributorID INTEGER, DateCreated TEXT, TaxSignatureID TEXT, TaxSignatureSerialNumber TEXT, TaxSignatureURL TEXT, IsTaxGenerated INTEGER, IsPrinted INTEGER, DateTaxSignature TEXT, DatePrinted TEXT, TotalQuantity INTEGER,TotalBeforeTax REAL,TotalAfterTax REAL,TotalTax REAL,TotalPaid REAL,IsFailed INTEGER,ReasonForFailTitle TEXT,ReasonForFailMessage TEXT,TransactionType TEXT,PaymentTypes TEXT,IsOnline INTEGER,IsModifiedOnline INTEGER DEFAULT 1)");
		queries.add("CREATE TABLE IF NOT EXISTS "+TB_RECEIPT_LOG_ITEMS+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ReceiptItemID INTEGER,ReceiptID INTEGER,ProductID INTEGER, SkuID INTEGER, SaleTypeID INTEGER, SaleType TEXT, Price REAL,Tax REAL,IsTaxInclusive INTEGER,TotalQuantity INTEGER,TotalBeforeTax REAL,TotalAfterTax REAL,TotalTax REAL)");


		// Same stop-at-first-error loop as init_db_callisto_v4. The error is logged and not
		// rethrown, so the upgrade still completes.
		Exception err=null;
		for (String query:queries){
			try{
				db.execSQL(query);
			}
			catch (Exception ex){
				err=ex;
				break;
			}
		}
		if(err == null){
			SabianUtilities.WriteLog("Database has been upgraded to Callisto_V5");
		}
		else {
			SabianUtilities.WriteLog("Failed to upgrade database to Callisto_V5 " + err.getMessage());
			err.printStackTrace();
		}
	}

	/**
	 * Acts only on upgrade. Because of the DEFAULT, rows already in ReceiptLogs read 1 for
	 * IsModifiedOnline after the ALTER.
	 */
	private void init_db_callisto_v6(SQLiteDatabase db, boolean do_upgrade){
		if(do_upgrade){

			String[] queries= {"ALTER TABLE "+TB_RECEIPT_LOGS+ " ADD COLUMN IsModifiedOnline INTEGER DEFAULT 1"};
			Exception err=null;
			for (String query:queries){
				try{
					db.execSQL(query);
				}
				catch (Exception ex){
					err=ex;
					break;
				}
			}
			if(err == null){
				SabianUtilities.WriteLog("Database has been upgraded to Callisto_V6");
			}
			else {
				SabianUtilities.WriteLog("Failed to upgrade database to Callisto_V6 " + err.getMessage());
				err.printStackTrace();
			}

		}
	}

	/**
	 * Runs any SQL text through rawQuery on the writable database and returns two slots. Slot 0
	 * holds the result cursor, moved to its first row, only when the query returned at least one
	 * row; otherwise it is null. Slot 1 holds a one-column "message" cursor with "Success" or the
	 * exception text. The caller owns the slot 0 cursor and must close it.
	 */
	public ArrayList<Cursor> getData(String Query)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		String[] columns = new String[]{ "message" };

		// Both slots start as null, so the list has size 2 on every return path and set can
		// replace entries by index.
		ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
		MatrixCursor Cursor2= new MatrixCursor(columns);
		alc.add(null);
		alc.add(null);
		try
		{
			String maxQuery = Query ;
			Cursor c = db.rawQuery(maxQuery, null);
			// "Success" is added before the cursor is counted. If counting then throws, the
			// message cursor ends up with two rows: "Success" first, then the error text.
			Cursor2.addRow(new Object[] { "Success" });

			alc.set(1, Cursor2);
			// An Android query cursor runs its SQL when it is first read, and getCount forces that
			// read. Errors in the statement can therefore surface here instead of at rawQuery.
			if (null != c && c.getCount() > 0) {

				alc.set(0, c);
				c.moveToFirst();

				return alc ;
			}
			// An empty result is closed here and slot 0 stays null. Callers tell "no rows" from
			// "error" only by reading the message in slot 1.
			if (null != c) {
				c.close();
			}
			return alc;
		}
		catch(SQLException sqlEx)
		{
			Log.d("printing exception", sqlEx.getMessage());
			// Set the above cursor in the array list
			Cursor2.addRow(new Object[] { ""+sqlEx.getMessage() });
			alc.set(1, Cursor2);
			return alc;
		}
		catch(Exception ex)
		{
			// Catches anything other than SQLException the same way, so the method never throws to
			// its caller.
			Log.d("Printing exception", ex.getMessage());
			// Set the above cursor in the array list
			Cursor2.addRow(new Object[] { ""+ex.getMessage() });
			alc.set(1, Cursor2);
			return alc;
		}
	}
	/**
	 * Static, so it works on any open database, including the one passed to onCreate and
	 * onUpgrade. A failure is logged with the query text and swallowed, so the caller gets no
	 * signal that the statement did not run.
	 */
	public static void executeQuery(SQLiteDatabase db,String query){
		try {
			db.execSQL(query);
		}
		catch (Exception ex){
			SabianUtilities.WriteLog("Could not execute query "+query+ " due to "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	/**
	 * Looks a column up by name in the column list of a one-row query. The column list comes from
	 * the statement itself, so an empty table still reports its columns. Any exception, such as a
	 * table that does not exist, makes the method return false.
	 */
	public static boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName) {
		boolean isExist = false;
		Cursor res = null;
		try {
			// The table name is concatenated into the SQL text, so it must be a plain table name
			// like the TB_ constants, not user input.
			res = db.rawQuery("Select * from " + tableName + " limit 1", null);
			int colIndex = res.getColumnIndex(fieldName);
			if (colIndex != -1) {
				isExist = true;
			}

		} catch (Exception e) {

		} finally {
			// Closing is wrapped in its own try so a failure there cannot replace the computed
			// result. res is still null here when rawQuery itself threw.
			try {
				if (res != null) {
					res.close();
				}
			} catch (Exception ex) {

			}
		}
		return isExist;
	}
}
