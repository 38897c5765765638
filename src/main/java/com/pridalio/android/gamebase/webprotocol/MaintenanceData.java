/*
 * Holds the maintenance details handed to the maintenance page. Every field is final and
 * package-private with no getters, so the values are set once by the constructor and never change;
 * hideDate is a plain boolean, while the other fields are strings that may be null.
 */
package com.pridalio.android.gamebase.webprotocol;

/** What the maintenance page asks for (gamebase://getMaintenanceInfo). */
public class MaintenanceData {
    final String message;
    final String maintenanceMessage;
    final String beginDate;
    final String endDate;
    final String timezone;
    final String localBeginDate;
    final String localEndDate;
    final String pageTypeCode;
    final boolean hideDate;

    public MaintenanceData(String message, String maintenanceMessage, String beginDate, String endDate, String timezone,
                           String localBeginDate, String localEndDate, String pageTypeCode, boolean hideDate) {
        this.message = message;
        this.maintenanceMessage = maintenanceMessage;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.timezone = timezone;
        this.localBeginDate = localBeginDate;
        this.localEndDate = localEndDate;
        this.pageTypeCode = pageTypeCode;
        this.hideDate = hideDate;
    }
}
