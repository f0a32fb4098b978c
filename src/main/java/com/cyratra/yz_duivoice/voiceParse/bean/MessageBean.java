/*
 * Element type of the application's unused message list; it carries no data.
 */
package com.cyratra.yz_duivoice.voiceParse.bean;

public class MessageBean {
}
