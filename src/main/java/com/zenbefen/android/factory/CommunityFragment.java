/*
 * Hosts a community module as a bottom tab bar with up to four tabs (home, section, message, user
 * centre) built from the configured tab bar. Each tab swaps a child fragment into menu_content,
 * and the fragment is created once per tab key and cached. While the fragment is resumed, a
 * Handler polls the message-count URL once a minute whenever a user token is set, and rebroadcasts
 * the raw response as ACTION_UPDATEUI. Teardown releases the message fragment's broadcast, resets
 * three shared CommunityConstants values and unregisters the login listener.
 */
package com.zenbefen.android.factory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dingdone.baseui.utils.DDScreenUtils;
import com.dingdone.commons.config.DDModule;
import com.zenbefen.android.community.base.BaseSimpleFragment;
import com.zenbefen.android.community.constants.CommunityModuleTab;
import com.zenbefen.android.community.constants.CommunityModuleTabBar;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.constants.CommunityConstants;
import com.zenbefen.android.factory.util.CommunityInitUtils;
import com.zenbefen.android.factory.util.MyLoginUtils;
import com.zenbefen.android.factory.views.CommunityMenuItem;

import java.lang.reflect.Field;
import java.util.HashMap;

public class CommunityFragment extends BaseSimpleFragment {
    /**
     * These tag keys are stored on the tab views and pick which fragment class switchModule builds
     * and under which key it is cached.
     */
    private static final String KEY_TAB_LIFE = "life";
    private static final String KEY_TAB_BBS = "bbs";
    private static final String KEY_TAB_MSG = "message";
    private static final String KEY_TAB_MINE = "uCenter";

    private View rootView;
    private LinearLayout tabLayout;
    private CommunityModuleTabBar moduleTabBar;
    private HashMap<String, Fragment> cacheFragments = new HashMap<>();
    private CommunityModuleTab mCurrentTab;
    private View lastItem;

    public static final String ACTION_UPDATEUI = "msg.action.updateUI";
    Handler handler;
    /**
     * Repeats itself every 60 000 ms, reposting only while handler is non-null, so nulling handler
     * in onStop ends the loop after the current run.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                getMSGState();
            }
            if (null != handler) {// handler只有在resumed状态下执行，当退出此页面handler会变成null
                handler.postDelayed(this, 1000 * 60);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments must hold a "module" entry; if there are no arguments, getSerializable is
        // called on null and throws. CommunityInitUtils.init runs with that config before tabBar
        // is read.
        DDModule moduleConfig = (DDModule) getArguments().getSerializable("module");
        CommunityInitUtils.init(getActivity(), moduleConfig);
        moduleTabBar = ConfigureUtils.communityConfig.tabBar;
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is built once and reused when the view is recreated, so the menu is filled and
        // login registration happens only on first creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.community_menu_tab, null);
            tabLayout = (LinearLayout) rootView.findViewById(R.id.tab_layout);
            if (ConfigureUtils.moduleConfig != null && ConfigureUtils.moduleConfig.uiBg != null)
                rootView.setBackgroundColor(ConfigureUtils.moduleConfig.uiBg.getColor());
            else
                rootView.setBackgroundColor(getResources().getColor(R.color.background));
            initMenu();
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeAllViews();
            }
            MyLoginUtils.getInstance(mContext).register(mActivity);
        }
        // Android refuses to add a view that already has a parent, so the reused rootView is
        // detached from its old container before it is returned.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeAllViews();
        }
        return rootView;
    }

    private void initMenu() {
        if (null != moduleTabBar) {
            // Zero width with weight 1 splits the bar evenly among the tabs that exist, each 45 dp
            // tall.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, DDScreenUtils.dpToPx(45));
            lp.weight = 1;
            // Only the home tab is shown and marked selected at start; without a home tab no
            // content is shown until a tab is clicked.
            if (moduleTabBar.home != null) {
                View itemView = getItemView(moduleTabBar, moduleTabBar.home);
                itemView.setTag(KEY_TAB_LIFE);
                tabLayout.addView(itemView, lp);
                switchModule(moduleTabBar.home, KEY_TAB_LIFE);
                lastItem = itemView;
                lastItem.setSelected(true);
            }
            if (null != moduleTabBar.section) {
                View itemView = getItemView(moduleTabBar, moduleTabBar.section);
                itemView.setTag(KEY_TAB_BBS);
                tabLayout.addView(itemView, lp);
            }
            if (null != moduleTabBar.message) {
                View itemView = getItemView(moduleTabBar, moduleTabBar.message);
                itemView.setTag(KEY_TAB_MSG);
                tabLayout.addView(itemView, lp);
            }
            if (null != moduleTabBar.uCenter) {
                View itemView = getItemView(moduleTabBar, moduleTabBar.uCenter);
                itemView.setTag(KEY_TAB_MINE);
                tabLayout.addView(itemView, lp);
            }
        }
    }

    private View getItemView(final CommunityModuleTabBar bar, final CommunityModuleTab tab) {
        CommunityMenuItem itemView = new CommunityMenuItem(mContext);
        itemView.setTextColor(bar.textNorColor.getColor(), bar.textCurColor.getColor());
        itemView.setTextSize(bar.textSize);
        itemView.setData(tab);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab key comes from the clicked view's tag, set in initMenu. Selection moves
                // only when a different tab is clicked.
                switchModule(tab, (String) v.getTag());
                if (lastItem != v) {
                    if (lastItem != null) {
                        lastItem.setSelected(false);
                    }
                    v.setSelected(true);
                    lastItem = v;
                }
            }
        });
        return itemView;
    }

    private void switchModule(CommunityModuleTab tab, String keyTag) {
        // Tabs are told apart by titleText, so a click on a tab whose title equals the current
        // tab's title does nothing.
        if (null == mCurrentTab || !TextUtils.equals(mCurrentTab.titleText, tab.titleText)) {
            Fragment fragment = cacheFragments.get(keyTag);
            if (null == fragment) {
                switch (keyTag) {
                    case KEY_TAB_MSG:
                        fragment = new CommunityMSGFragment();
                        break;
                    case KEY_TAB_BBS:
                        fragment = new CommunityBBSFragment();
                        break;
                    case KEY_TAB_MINE:
                        fragment = new CommunityMineFragment();
                        break;
                    case KEY_TAB_LIFE:
                    default:
                        fragment = new CommunityLifeFragment();
                        break;
                }
                // Arguments are set only on first creation, before the fragment is ever attached,
                // which Android requires.
                cacheFragments.put(keyTag, fragment);
                Bundle bundle = new Bundle();
                bundle.putString("moduleTitle", tab.titleText);
                fragment.setArguments(bundle);
            }
            // mCurrentTab changes only when a replace is committed.
            if (!fragment.isVisible()) {
                FragmentTransaction tran = getChildFragmentManager().beginTransaction();
                tran.replace(R.id.menu_content, fragment);
                tran.commit();
                mCurrentTab = tab;
            }
        }
    }

    public void setBBSFragmentClick() {
        // This clicks whichever tab is second in the bar. It is the section tab only when home and
        // section both exist; for example, without home, index 1 is the message tab.
        if (null != tabLayout && tabLayout.getChildCount() > 1) {
            tabLayout.getChildAt(1).performClick();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handler = new Handler();
        // Polling starts immediately on each resume with a fresh Handler.
        handler.postDelayed(runnable, 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (handler != null) {
            handler.removeCallbacks(runnable); // 停止计时器
            handler = null;
        }
    }

    /**
     * 查询消息状态
     */
    private void getMSGState() {
        // The request is skipped offline, and request errors are ignored; the next poll simply
        // tries again a minute later.
        if (Util.isConnected()) {
            String myMsgUrl = ConfigureUtils.getUrl("bbs_notice_allcount");
            mDataRequestUtil.request(myMsgUrl, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    compareLocalData(response);
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                }
            });
        }
    }

    protected void compareLocalData(String data) {
        // The response text is forwarded unchanged as the "msgState" extra for receivers of
        // ACTION_UPDATEUI.
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("msgState", data);
        mActivity.sendBroadcast(intent);
    }

    public void setMsgState(boolean state) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When no message fragment was cached, DestoryBroadCast is called on a new instance
        // instead.
        if (null != cacheFragments && null != cacheFragments.get(KEY_TAB_MSG)) {
            ((CommunityMSGFragment) cacheFragments.get(KEY_TAB_MSG)).DestoryBroadCast();//清理广播
        } else {
            new CommunityMSGFragment().DestoryBroadCast();
        }

        // These shared constants are cleared to empty strings so values from this module do not
        // carry over.
        CommunityConstants.CAN_DELETE_MY_POST = "";
        CommunityConstants.CAN_DELETE_MY_COMMENT = "";
        CommunityConstants.SHARE_NOTICE = "";

        MyLoginUtils.getInstance(mContext).unregister(mActivity);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // This clears Fragment's private child fragment manager through reflection, so a later
            // reattach builds a new one rather than reusing one bound to the old activity. A
            // missing or inaccessible field is rethrown as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
