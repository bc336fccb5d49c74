/*
 * Abstract base that carries a raw JSON string, which Gson skips because the field is transient.
 */
package com.nortatra.uwanjani.structures.data;

public abstract class IData {
    public transient String jsonData;

}
