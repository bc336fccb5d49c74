/*
 * Represents a message as Gson maps it from JSON, with Lombok generating most of the getters.
 * getType turns a missing type into INFORMATION. The STATUS enum pairs each state with a code, and
 * the TYPE enum pairs each type with a colour resource and a label. getIntervalString turns the
 * time since dateCreated into a one-unit phrase such as "5 minutes ago", and equality and hashing
 * rest on ID alone.
 */
package com.nortatra.uwanjani.structures;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.R;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import lombok.Getter;

public class SabianMessage extends SabianBase {

    @SerializedName("ID")
    @Getter
    public int ID;

    @SerializedName("MessageInfo")
    @Getter
    public String message;

    /**
     * This field has no Lombok getter; getType below supplies one that replaces null with
     * INFORMATION.
     */
    @SerializedName("MessageType")
    public TYPE type;

    @SerializedName("MessageSource")
    @Getter
    public String source;

    @Getter
    public long RegionID;

    @Getter
    public long UserID;

    @Getter
    public int Status;

    @Getter
    public long CompanyID;

    @Getter
    @SerializedName("Sender")
    public SabianUser sender;

    @SerializedName("Recipient")
    public SabianUser recipient;

    @Getter
    @SerializedName("PhotoUrl")
    public String[] photos;

    @SerializedName("DateCreated")
    public String dateCreated;

    @Getter
    @SerializedName("UserMessage")
    public boolean isUserMessage;

    @Getter
    @SerializedName("RouteMessage")
    public boolean isRouteMessage;

    /**
     * JSON with no MessageType, or an unrecognised one, leaves type null, so INFORMATION is stored
     * in its place.
     */
    public TYPE getType(){
        if(type == null) type = TYPE.INFORMATION;

        return type;
    }

    public enum STATUS {
        SEEN (1),
        UNSEEN(2);

        @Getter
        private int code;
        STATUS(int code){
            this.code = code;
        }
    }

    public enum TYPE {

        /**
         * Gson matches the JSON strings Information and Warning to these constants through
         * SerializedName.
         */
        @SerializedName("Information")
        INFORMATION (R.color.uwanjani_theme_color, "Info") ,

        @SerializedName("Warning")
        WARNING(R.color.colorAccent, "Warning") ;

        @Getter
        private int colorRes;

        @Getter
        private String name;
        TYPE(int color, String name){
            this.colorRes = color;

            this.name = name;
        }
    }


    public boolean hasPhotos(){
        return getPhotos() != null && getPhotos().length > 0;
    }

    /**
     * PeriodType.yearMonthDayTime has no weeks, so a gap of 17 days stays as 17 days; Interval
     * rejects a creation time later than now.
     */
    public Period getSentPeriod(){

        final DateTime created = getDateCreated();
        final DateTime now = DateTime.now();

        Period interval = new Interval(created, now).toPeriod(PeriodType.yearMonthDayTime());

        return interval;
    }

    /**
     * Units go from smallest to largest, and each larger non-zero unit overrides the last. So 1
     * year, 2 months and 5 days gives "1 year ago", and 0 years with 3 months gives "3 months
     * ago".
     */
    public String getIntervalString(){
        Period interval = getSentPeriod();

        int time = interval.getMinutes();
        String append = "minutes";
        String suffix = " ago";

        int hours = interval.getHours();
        int days = interval.getDays();
        int months = interval.getMonths();
        int years = interval.getYears();

        if(days < 1) {
            // Minutes stay within 0–59 in this period type, so any whole hour or 0 minutes switches
            // to hours. For example, 0 minutes and 3 hours gives "3 hours ago".
            if(hours >= 1 || time <= 0 || time >= 60){
                time = hours;
                append = hours == 1 ? "hour" : "hours";
            }
            else{
                //Leave as was
                if(time == 1){
                    append = "minute";
                }
            }
        }
        else{
            //There's at least one day here
            time = days;

            // Days replace hours and minutes entirely, so 2 days and 5 hours reads "2 days ago".
            append = days == 1 ? "day" : "days";
        }

        if(months >= 1){
            time = months;
            append = months == 1 ? "month" : "months";
        }

        if(years >= 1){
            time = years;
            append = years == 1 ? "year" : "years";
        }

        return time + " " + append + suffix;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SabianMessage that = (SabianMessage) o;
        // Two messages are equal by ID alone, so the same message fetched twice compares equal,
        // and hashCode returns that ID to keep hash sets consistent.
        return getID() == that.getID();
    }

    @Override
    public int hashCode() {
        return getID();
    }

    public DateTime getDateCreated(){
        // Parses dateCreated as an ISO-style date-time string on every call; getSentPeriod depends
        // on this.
        return DateTime.parse(dateCreated);
    }
}
