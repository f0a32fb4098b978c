/*
 * One reminder removed on the device, by the id it was added with.
 */
package com.quavador.dla.bean;

public class DUIRemindDeletion {
    private String id;
}
