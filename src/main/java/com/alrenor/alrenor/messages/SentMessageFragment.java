package com.alrenor.alrenor.messages;

import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.api.message.MessageAPI;
import com.alrenor.alrenor.api.message.ReceivedMessage;

import java.util.List;

import retrofit2.Call;

/**
 * Sent message fragment: the messages the signed-in user sent, one page at a time, with the
 * favorites tab's list, refresh, empty view and error handling.
 */
public class SentMessageFragment extends FavoriteMessageFragment {

    @Override
    Call<List<ReceivedMessage>> page(int pageNumber) {
        return AlrenorService.getInstance().getRetrofitAPIHandler().create(MessageAPI.class).sent(pageNumber);
    }
}
