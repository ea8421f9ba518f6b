/*
 * Paged message list. The constructor stores messageType in the arguments, and onCreate reads it
 * back. onResume chooses the action-bar title from the type. onViewCreated hooks a MsgListAdapter
 * holding this fragment into a DefaultListView, with load-more pages of ten and an empty-state
 * image and text.
 */
package com.torravex.ui.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torravex.R;
import com.torravex.model.MsgEntity;
import com.quasalix.core.ui.BaseActivity;
import com.quasalix.core.ui.CommonFragment;
import com.quasalix.core.ui.widget.BaseListAdapter;
import com.quasalix.core.ui.widget.DefaultListView;

/**
 * Suppressed because of the constructor that takes messageType; it keeps the type in the
 * arguments, so the no-argument form the system re-creates reads it back in onCreate.
 */
@SuppressLint("ValidFragment")
public class MsgListFragment extends CommonFragment {

    DefaultListView listView;

    int messageType;

    public int getMessageType() {
        return messageType;
    }

    /**
     * Bundle key under which the message type travels, so a re-created instance recovers it.
     */
    public static final String messageTypeKey = "MsgListFragmentMessageTypeKey";

    public MsgListFragment() {
    }

    public MsgListFragment(int messageType) {
        this.messageType = messageType;
        Bundle arguments = new Bundle();
        arguments.putInt(messageTypeKey, messageType);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the value the constructor set with the one from the arguments, which is the
        // only source once the system re-creates the fragment through the no-argument constructor.
        messageType = getArguments().getInt(messageTypeKey);
    }

    public BaseListAdapter<MsgEntity> adapter = new MsgListAdapter(this);

    @Override
    public void onResume() {
        super.onResume();

        // Types 2 and 3 and MsgEntity.NOTICE share one chain in which the first match wins; type 4
        // is checked separately afterwards, and a type matching none of them keeps whatever title
        // the bar already had.
        if (messageType == 2) {
            BaseActivity.getCurrentActivity().getSupportActionBar().setTitle("我的消息");
        } else if (messageType == MsgEntity.NOTICE) {
            BaseActivity.getCurrentActivity().getSupportActionBar().setTitle("通知公告");
        }else if(messageType==3){
            BaseActivity.getCurrentActivity().getSupportActionBar().setTitle("采购消息");
        }
        if(messageType==4){
            BaseActivity.getCurrentActivity().getSupportActionBar().setTitle("供应消息");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new DefaultListView(this.getContext());
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int pageSize=10;
        adapter.enableLoadMore(pageSize, true);
        listView.setDataAdapter(adapter);
        listView.getLoadingLayout().setNoneContent(R.mipmap.load_message, "暂无记录");
    }

}
