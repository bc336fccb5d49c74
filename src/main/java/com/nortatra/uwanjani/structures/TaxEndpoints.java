/*
 * Plain holder of three strings named sale, debitNote and creditNote, plus a nested Auth type and
 * value pair whose toString prints both values verbatim.
 */
package com.nortatra.uwanjani.structures;

public final class TaxEndpoints {
    public String sale;
    public String debitNote;
    public String creditNote;
    public Auth auth;

    public final static class Auth {
        public String type;
        public String value;
        @Override
        public String toString() {
            return "Auth{" +
                    "type='" + type + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }
}
