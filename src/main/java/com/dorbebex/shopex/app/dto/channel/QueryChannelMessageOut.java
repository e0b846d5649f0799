package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

import java.util.List;

/**
 * Response DTO with one page of channel messages.
 */
public class QueryChannelMessageOut extends BaseOut {
    public Long totalPage;
    public List<ChannelMessage> content;

    /**
     * One channel message.
     */
    public static class ChannelMessage {
        /**
         * Long here, but QueryChannelMessageInfoIn and ModifyShopMessageStateIn take the id as a
         * String.
         */
        public Long id;
        public String title;
        public String content;
        /** "0" unread, "1" read (modifyMessageState marks it read). */
        public String state;
    }
}
