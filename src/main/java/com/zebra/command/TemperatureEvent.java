/*
 * Parses a temperature notification: the cause text plus two integer readings found by the labels
 * "STM32 Temp" and "Radio PA Temp" among the reply's comma-separated fields. Each field is set
 * only when the looked-up value is not blank per ParamUtil.isBlank, so absent readings stay 0 and
 * an absent cause stays null.
 */
package com.zebra.command;

// Specifies the notification parameters available when listening for a Temperature Event
public class TemperatureEvent extends NotificationEvent {
    public String cause;
    public int stm32Temp;
    public int radioPaTemp;

    public static TemperatureEvent parse(String response) {
        String[] parts = response.split(",", -1);
        TemperatureEvent result = new TemperatureEvent();
        String cause = ParamUtil.findColonValue(parts, "Cause");
        if (!ParamUtil.isBlank(cause)) {
            result.cause = cause;
        }
        String stm32Temp = ParamUtil.findColonValue(parts, "STM32 Temp");
        if (!ParamUtil.isBlank(stm32Temp)) {
            result.stm32Temp = (Integer) ParamUtil.parseValue(stm32Temp, "int", "");
        }
        String paTemp = ParamUtil.findColonValue(parts, "Radio PA Temp");
        if (!ParamUtil.isBlank(paTemp)) {
            result.radioPaTemp = (Integer) ParamUtil.parseValue(paTemp, "int", "");
        }
        return result;
    }
}
