/*
 * Survey model that holds a questionnaire received through Gson field names and stores it in the
 * local ProductSurveys table. Static methods keep one process-wide cache of surveys read from that
 * table. The cache is filled on first use and rebuilt only when a reload is asked for, and lookups
 * by ID go through it. Instance methods turn the object into a row with getInsertUpdateParams and
 * read it back with getDetails(Cursor). The setters tie a survey to a product, SKU or surveyable
 * item, and custom context data can be carried as JSON in contextDataString.
 */
package com.nortatra.uwanjani.surveys.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.collect.Collections2;
import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.database.NortatraDatabase;
import com.nortatra.uwanjani.structures.SabianBase;
import com.nortatra.uwanjani.structures.SabianException;
import com.nortatra.uwanjani.structures.SabianProduct;
import com.nortatra.uwanjani.structures.SabianProductSku;
import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductCompetitorSurvey;
import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct;
import com.nortatra.uwanjani.surveys.models.questions.media.AudioQuestion;
import com.nortatra.uwanjani.surveys.models.questions.media.photo.PhotoQuestion;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.DateTime;

public class Survey extends SabianBase implements Cloneable {
	public static final String SURVEY_CAPABILITY_OUTLET = "OutletAudit";
	public static final String SURVEY_CAPABILITY_PRODUCT = "ProductAudit";
	public static final String SURVEY_CAPABILITY_SKU = "SkuAudit";
	public static final String SURVEY_CAPABILITY_VISIBILITY = "VisibilityAudit";
	public static final String SURVEY_CAPABILITY_CATEGORY = "CategoryAudit";

	/**
	 * Questionnaire ID, stored in the SurveyID column; update and getDetails() match rows on it,
	 * whereas DBID holds the table's _id.
	 */
	@SerializedName (value = "QuestionnaireID")
	public long ID;

	@SerializedName (value = "ProductID")
	public long productID = -1;

	@SerializedName (value = "SkuID")
	public long skuID = -1;

	@SerializedName (value = "UserID")
	public long UserID;

	@SerializedName (value = "CompanyID")
	public long CompanyID;

	@SerializedName (value = "QuestionnaireName")
	public String name;

	@SerializedName (value = "ResponsesCount")
	public int responsesCount;

	@SerializedName (value = "ShowRespondent")
	public boolean showRespondent;

	@SerializedName (value = "ProductContextType")
	public String contextType;
	
	@SerializedName (value = "ProductType")
	public String productType;
	
	@SerializedName (value = "Number")
	public int position;

	@SerializedName (value = "questions")
	public SurveyQuestion questions[];

	public SurveyRespondent respondent;

	/**
	 * Not written to the ProductSurveys table; it is kept in memory or moved through
	 * contextDataString.
	 */
	@SerializedName (value = "ContextData")
	public SabianBase contextData;

	@SerializedName (value = "ContextDataString") // Serialized form of contextData
	public String contextDataString;

	@SerializedName (value = "CreatedOn")
	public String dateCreated;

	/**
	 * Shared by every caller of the static getters; null means not loaded yet.
	 */
	private static ArrayList<Survey> surveys;
	
	public DateTime getCreatedTime () {
		// An empty date gives null, and so does text Joda cannot parse; the parse failure is only
		// logged.
		if (SabianUtilities.IsStringEmpty (dateCreated)) {
			return null;
		} else {
			try {
				return DateTime.parse (dateCreated);
			} catch (Exception e) {
				SabianUtilities.WriteLog ("Could not parse the date created " + e.getMessage ());
				return null;
			}
		}
	}
	
	public int getResponsesCount () {
		// The respondent-name question counts as one more response when shown, e.g. responsesCount
		// 4 with showRespondent set gives 5.
		return showRespondent ? responsesCount + 1 : responsesCount;
	}

	public static ArrayList<Survey> getSurveys (Context context) {
		return getSurveys (context, false);
	}

	public static ArrayList<Survey> getSurveys (Context context, long[] ids) {
		getSurveys (context);
		SabianUtilities.WriteLog ("All surveys are " + surveys.size ());
		// Keeps cached surveys whose ID appears in ids, in cache order; a null ids array matches
		// nothing, so the result is empty.
		Collection<Survey> matches = Collections2.filter(surveys, s -> ArrayUtils.contains (ids, s.ID));
		// A fresh list, so callers can change it without touching the cache, though the Survey
		// objects in it are the cached ones.
		ArrayList<Survey> result = new ArrayList<>();
		if (!matches.isEmpty()) result.addAll(matches);

		SabianUtilities.WriteLog ("Total surveys with ids are " + result.size ());
		return result;
	}

	public static ArrayList<Survey> getSurveys (Context context, boolean fromServer) {
		// Passing true drops the cache so the table is read again, e.g. after syncSurveys has
		// rewritten it.
		if (fromServer) {
			surveys = null;
		}
		// Returns the cached list itself, so changes made by a caller show up in later calls.
		if (surveys != null) return surveys;

		surveys = new ArrayList();
		NortatraDatabase database = NortatraDatabase.getInstance (context);
		SQLiteDatabase db = database.getWritableDatabase();
		Cursor cursor = db.rawQuery ("select * from ProductSurveys", null);

		while (cursor.moveToNext ()) {
			Survey s = new Survey();
			// Each row becomes one Survey through getDetails(Cursor), so the columns read there
			// must exist in this table.
			s.getDetails (cursor);
			surveys.add (s);
		}

		cursor.close ();
		return surveys;
	}

	public static Survey getSurvey (Context context, long ID) {
		// Loads the cache if needed; lookup uses indexOf, so it depends on the equals Survey
		// inherits, with a probe that has only ID set.
		getSurveys (context);
		Survey s = new Survey ();
		s.ID = ID;

		int index = surveys.indexOf (s);

		if (index <= -1) {
			return null;
		} else {
			return surveys.get (index);
		}
	}
	
	public static void clearSurveys (Context context) {
		NortatraDatabase database = NortatraDatabase.getInstance (context);
		SQLiteDatabase db = database.getWritableDatabase();
		// Deletes every row but leaves the static cache as it was, so getSurveys keeps returning
		// the old list until it is reloaded.
		db.delete ("ProductSurveys", null, null);
	}

	public static void clearSurveys (SQLiteDatabase db) {
		db.delete ("ProductSurveys", null, null);
	}


	public static void syncSurveys (Context context, Survey[] surveys, boolean deleteAll) {
		NortatraDatabase database = NortatraDatabase.getInstance (context);
		SQLiteDatabase sd = database.getWritableDatabase();
		syncSurveys (sd, surveys, deleteAll);
	}


	public static void syncSurveys (SQLiteDatabase sd, Survey[] surveys, boolean deleteAll) {
		try {
			// With deleteAll the table is emptied first, so the given surveys replace it;
			// otherwise they are added, and rows with the same SurveyID can pile up.
			if (deleteAll) {
				clearSurveys (sd);
			}

			// Each insert sets the survey's DBID from the new row ID. An exception ends the loop
			// and is only logged, so surveys after the failing one are not inserted.
			for (Survey s : surveys) {
				s.DBID = sd.insertOrThrow("ProductSurveys", null, s.getInsertUpdateParams ());
			}
		} catch (Exception cex) {
			SabianUtilities.WriteLog ("Could not sync the surveys " + cex.getMessage ());
			cex.printStackTrace ();
		}
	}

	public static SurveyQuestion addRespondentQuestion (ArrayList<SurveyQuestion> questions, long surveyID) {
		// Built without a QuestionnaireID or QuestionID. Number 0 and index 0 put it first, before
		// questions numbered from 1.
		SurveyQuestion question = new SurveyQuestion ();
		question.title = "Respondent Name";
		question.ControlType = "TextBox";
		question.number = 0;
		question.setIsRequired (true);
		question.setIsRespondent (true);
		questions.add (0, question);
		return question;
	}

	public static SurveyQuestion addPhotoQuestion (ArrayList<SurveyQuestion> questions, long surveyID) {
		SurveyQuestion question = new SurveyQuestion ();
		question.title = "Take photo(s)";
		question.ControlType = "Photo";
		question.QuestionnaireID = surveyID;
		question.ControlID = PhotoQuestion.PHOTO_QUESTION_ID;
		question.QuestionID = question.ControlID;
		// One below audio's number, so sorting by number puts photo just before audio at the very
		// end.
		question.number = Integer.MAX_VALUE - 1;
		question.isMedia = true;
		questions.add (question);
		return question;
	}

	public static SurveyQuestion addAudioQuestion (ArrayList<SurveyQuestion> questions, long surveyID) {
		SurveyQuestion question = new SurveyQuestion ();
		question.title = "Record Audio";
		question.ControlType = "Audio";
		question.QuestionnaireID = surveyID;
		question.ControlID = AudioQuestion.AUDIO_QUESTION_ID;
		question.QuestionID = question.ControlID;
		// The largest int, so compareTo always sorts the audio question last.
		question.number = Integer.MAX_VALUE;
		question.isMedia = true;
		questions.add (question);
		return question;
	}

	public boolean belongsToAProduct () {
		return productID != -1;
	}

	public boolean hasProductType() {
		return !SabianUtilities.IsStringEmpty (productType);
	}

	public boolean belongsToAnSku () {
		return skuID != -1;
	}

	public boolean belongsToProduct (long productID) {
		return this.productID == productID;
	}

	public boolean belongsToSku (long skuID) {
		return this.skuID == skuID;
	}

	// Methods for internal usage
	public Survey setProductSku (SabianProductSku sku) {
		// A null sku leaves the survey unchanged. The product ID is taken from the sku's product
		// only when that product is set.
		if (sku != null) {
			this.skuID = sku.ID;

			if (sku.product != null) {
				this.productID = sku.product.ID;
			}
		}

		return this;
	}

	public Survey setCompetitorSku (SabianProductCompetitorSurvey sku) {
		if (sku != null) {
			this.skuID = sku.ID;
			// Only a custom competitor SKU is kept as context data; for others just the ID is
			// recorded.
			if (sku.isCustom()) this.contextData = sku;
		}

		return this;
	}

	public Survey setSurveyableSku (SurveyableProduct surveyableSku) {
		// Takes the ID and type through the SurveyableProduct interface; the item becomes context
		// data only if it is custom and also a SabianBase.
		if (surveyableSku != null) {
			this.skuID = surveyableSku.getSurveyableID();
			this.productType = surveyableSku.getSurveyableType();
			if (surveyableSku.isSurveyableCustom() && surveyableSku instanceof SabianBase) this.contextData = (SabianBase) surveyableSku;
		}
		return this;
	}

	public Survey setProduct (SabianProduct product) {
		if (product != null) {
			this.productID = product.ID;
		}

		return this;
	}

	/**
	 * Used in building queries for database
	 */
	public ContentValues getInsertUpdateParams () {
		// Column values shared by insert and update. DBID, CompanyID, dateCreated, questions,
		// respondent and context data are not stored.
		ContentValues values = new ContentValues ();
		values.put ("UserID", UserID);
		values.put ("SurveyID", ID);
		values.put ("SurveyName", name);
		values.put ("ResponsesCount", responsesCount);
		values.put ("ShowRespondent", showRespondent ? 1 : 0);
		values.put ("Position", position);
		values.put ("ProductID", productID);
		values.put ("SkuID", skuID);
		values.put ("Context", contextType);
		values.put ("ProductType", productType);
		return values;
	}

	/**
	 * Inserts this survey. When checkExists is set and a row with this DBID exists,
	 * it is updated if updateIfExists is set, otherwise an exception is thrown.
	 */
	public void create (Context context, boolean checkExists, boolean updateIfExists) throws SabianException {
		// Stores the database helper in sdb, which getDetails() later uses.
		sdb = NortatraDatabase.getInstance (context);
		try {
			SQLiteDatabase db = sdb.getWritableDatabase ();
			if (!checkExists) {
				// Without checkExists every call adds a new row and overwrites DBID.
				DBID = db.insertOrThrow ("ProductSurveys", null, getInsertUpdateParams ());
				return;
			}
			// Existence is checked against the _id column using DBID, while the update below
			// matches rows on SurveyID.
			if (DatabaseUtils.queryNumEntries (db, "ProductSurveys", "_id=?", new String[]{"" + DBID}) > 0) {
				if (!updateIfExists) {
					throw new SabianException ("Survey already exists", 102);
				}
				db.update ("ProductSurveys", getInsertUpdateParams (), "SurveyID=?", new String[]{"" + ID});
				return;
			}
			DBID = db.insertOrThrow ("ProductSurveys", null, getInsertUpdateParams ());
		} catch (SQLException e) {
			e.printStackTrace ();
			// SQL errors are rethrown with code 101, and an existing row with updateIfExists unset
			// gives code 102.
			throw new SabianException (e.getMessage (), 101);
		}
	}

	public void update (Context context) throws SabianException {
		update (context, null);
	}

	public void update (Context context, ContentValues values) throws SabianException {
		sdb = NortatraDatabase.getInstance (context);
		SQLiteDatabase db = sdb.getWritableDatabase ();
		try {
			// A survey with no row for its SurveyID fails with code 102 instead of being inserted.
			if (DatabaseUtils.queryNumEntries (db, "ProductSurveys", "SurveyID=?", new String[]{"" + ID}) <= 0) {
				throw new SabianException ("Survey does not exist", 102);
			}
			// Null values writes every column from getInsertUpdateParams; a caller can pass a
			// smaller set to change only some columns.
			db.update ("ProductSurveys", values == null ? getInsertUpdateParams () : values, "SurveyID=?", new String[]{"" + ID});
		} catch (SQLException e) {
			e.printStackTrace ();
			throw new SabianException (e.getMessage (), 101);
		}
	}

	public void getDetails () throws SabianException {
		// Uses the database helper held in sdb, which create and update assign.
		SQLiteDatabase db = sdb.getWritableDatabase ();
		if (DatabaseUtils.queryNumEntries (db, "ProductSurveys", "SurveyID=?", new String[]{"" + ID}) <= 0) {
			throw new SabianException ("Survey does not exist", 102);
		}
		Cursor cursor = db.rawQuery ("select * from ProductSurveys where SurveyID=?", new String[]{"" + ID});
		cursor.moveToFirst ();
		getDetails (cursor);
		cursor.close ();
	}

	/**
	 * The cursor must already sit on a row. Every listed column has to exist, or getColumnIndex
	 * returns -1 and the read fails.
	 */
	public void getDetails (Cursor result) {
		UserID = result.getLong (result.getColumnIndex ("UserID"));
		ID = result.getLong (result.getColumnIndex ("SurveyID"));
		name = result.getString (result.getColumnIndex ("SurveyName"));
		responsesCount = result.getInt (result.getColumnIndex ("ResponsesCount"));
		// Stored as 1 or 0 by getInsertUpdateParams; any other value reads as false.
		showRespondent = result.getInt (result.getColumnIndex ("ShowRespondent")) == 1 ? true : false;
		DBID = result.getInt (result.getColumnIndex ("_id"));
		position = result.getInt (result.getColumnIndex ("Position"));
		productID = result.getLong (result.getColumnIndex ("ProductID"));
		skuID = result.getLong (result.getColumnIndex ("SkuID"));
		contextType = result.getString (result.getColumnIndex ("Context"));
		productType = result.getString (result.getColumnIndex ("ProductType"));
	}

	public SurveyContextType getContextType () {
		// Exact, case-sensitive match of the stored text against each constant's getName; no match
		// gives null.
		if (SabianUtilities.IsStringEmpty (contextType)) return null;

		for (SurveyContextType type : SurveyContextType.values()) {
			if (type.getName().equals (contextType)) return type;
		}

		return null;
	}

	public void setContextDataFromContextDataString () {
		// An empty string or JSON that fails to parse leaves contextData unchanged.
		if (SabianUtilities.IsStringEmpty (contextDataString)) return;
		try {
			contextData = SabianUtilities.GetStandardGson().fromJson (contextDataString, SabianBase.class);
		} catch (Exception e) {
			SabianUtilities.WriteLog ("Could not read context data");
		}
	}

	public void setContextDataString () {
		if (contextData == null) return;

		try {
			this.contextDataString = SabianUtilities.GetStandardGson().toJson (contextData);
		} catch (Exception e) {
			SabianUtilities.WriteLog ("Could not write context data");
		}
	}

	@Override
	public Object clone () {
		Survey clone = new Survey();
		clone.UserID = this.UserID;
		clone.ID = this.ID;
		clone.name = this.name;
		clone.responsesCount = this.responsesCount;
		clone.showRespondent = this.showRespondent;
		clone.DBID = this.DBID;
		clone.position = this.position;
		clone.contextType = this.contextType;
		clone.productType = this.productType;
		clone.productID = this.productID;
		clone.skuID = this.skuID;
		clone.contextData = this.contextData;
		clone.respondent = this.respondent;
		clone.dateCreated = this.dateCreated;
		clone.questions = this.questions;
		return clone;
	}
}
