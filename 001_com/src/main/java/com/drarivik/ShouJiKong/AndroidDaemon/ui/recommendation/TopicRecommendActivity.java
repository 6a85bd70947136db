/*
 * Hosts a topic recommendation screen: it sets the title text, makes the title a close button and
 * places a new TopicFragment into the fragment container on each creation.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

public class TopicRecommendActivity extends FragmentActivity implements
        View.OnClickListener {
    private TopicFragment mTopicFragment = null;
    // 标题
    private TextView mTitle = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_topic_recommend);
        mTitle = (TextView) findViewById(IdRes.topic_title);
        mTitle.setText(getString(StringRes.topic_recommend_title));
        mTitle.setOnClickListener(this);
        setDefaultFragment();
    }

    /**
     * 设置默认的fragment
     */
    private void setDefaultFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mTopicFragment = new TopicFragment();
        // replace removes any fragment already in the container, so on a recreated activity the
        // fragment restored from savedInstanceState is swapped for a new one.
        transaction.replace(IdRes.fragment_container, mTopicFragment);
        // commit schedules the transaction; the fragment is attached when the manager runs it, not
        // by the time this returns.
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Only the title registers this listener, so tapping the title closes the screen.
        this.finish();
    }
}
