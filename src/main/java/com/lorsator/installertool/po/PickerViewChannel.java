/*
 * Wraps a channel and its type as an item for the contrarywind picker. That picker takes its
 * display text from getPickerViewText, which here returns the channel itself, so a null channel
 * shows no text.
 */
package com.lorsator.installertool.po;

import com.contrarywind.interfaces.IPickerViewData;

public class PickerViewChannel implements IPickerViewData {
    private String channel;
    private String type;
    private String queryChannel;

    public PickerViewChannel() {
    }

    /**
     * Leaves queryChannel null; it can only be set through setQueryChannel.
     */
    public PickerViewChannel(String channel, String type) {
        this.channel = channel;
        this.type = type;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public String getPickerViewText() {
        return channel;
    }

    public String getQueryChannel() {
        return queryChannel;
    }

    public String getType() {
        return type;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setQueryChannel(String queryChannel) {
        this.queryChannel = queryChannel;
    }

    public void setType(String type) {
        this.type = type;
    }
}
