/*
 * One reminder set on the device: its id, date, time, event and repeat, as the reminder skill
 * gives them.
 */
package com.quavador.dla.bean;

public class DUIRemindAddition {
    private String id;
    private String date;
    private String time;
    private String event;
    private String repeat;
}
