/*
 * Holds the maintenance notice from the launching server as plain fields with getters only;
 * nothing here parses or checks them. The begin and end times are kept as strings in two forms, a
 * plain pair with a timezone string and a local pair, and hideDate is only stored and returned.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** The maintenance the launching server announces: its page and times. */
public class LaunchingMaintenanceInfo extends ValueObject {
    private String url;
    private String pageTypeCode;
    private String message;
    private String beginDate;
    private String endDate;
    private String timezone;
    private String localBeginDate;
    private String localEndDate;
    private boolean hideDate;

    public String getUrl() { return url; }
    public String getPageTypeCode() { return pageTypeCode; }
    public String getMessage() { return message; }
    public String getBeginDate() { return beginDate; }
    public String getEndDate() { return endDate; }
    public String getTimezone() { return timezone; }
    public String getLocalBeginDate() { return localBeginDate; }
    public String getLocalEndDate() { return localEndDate; }
    public boolean isHideDate() { return hideDate; }
}
