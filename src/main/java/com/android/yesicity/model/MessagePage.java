package com.android.yesicity.model;

/**
 * Response type of MessageService.getMessageAsync; no caller reads it.
 */
public class MessagePage {
}
