/*
 * Holds a parsed web result with its success flag and id, building a ResponseData from info and
 * the HTTP code. The parser runs once, in the constructor; SQL result parsing waits until
 * getSqlResult is called.
 */
package com.zennera.geofencing.lib_zennera.javaz.web;

import com.zennera.geofencing.lib_zennera.javaz.interfaces.IJsonParser;
import com.zennera.geofencing.lib_zennera.javaz.object.ResponseData;
import com.zennera.geofencing.lib_zennera.javaz.web.parsers.SqlResultParser;

public class WebResult<T> {

    // region Properties

    public final T result;
    public final boolean successful;
    public final int id;
    private final String info;

    public SqlResult getSqlResult() {
        // Parses on the first call and caches the result; a null parse result is parsed again on
        // each call.
        if (sqlResult == null)
            sqlResult = new SqlResultParser().parse(data);
        return sqlResult;
    }

    private SqlResult sqlResult;
    private final ResponseData data;

    // endregion

    // region Constructor

    public WebResult(boolean successful, int id, String info, int httpCode, IJsonParser parser) {
        this.successful = successful;
        this.id = id;
        this.info = info;
        this.data = new ResponseData(info, httpCode);
        this.result = (T) parser.parse(this.data);
    }

    // endregion

    // region toString

    @Override
    public String toString() {
        // Shows sqlResult only if getSqlResult has already run, and never triggers parsing itself.
        return "WebResult{" + "successful=" + successful + ", id=" + id + ", info='" + info + '\'' + ", result=" + result + ", error=" + sqlResult + '}';
    }

    // endregion

}
