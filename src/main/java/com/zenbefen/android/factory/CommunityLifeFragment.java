/*
 * Shows a community "life" page: a pull-to-refresh card list whose header holds an image carousel
 * and a grid of boards. On start, a delayed refresh first fills the list from a locally cached
 * copy of the "bbs_index" response, then requests it from the network and redraws. filterData
 * moves up to five posts that have an index picture from the hot list, or else the good list, into
 * the carousel, and the remaining hot and good lists go to the card adapter as two groups. The
 * dataIsInView flag, set once a network response is handled, stops later onStart calls from
 * loading again.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dingdone.baseui.widget.DDCoverLayer;
import com.zenbefen.android.community.base.BaseActionBarFragment;
import com.zenbefen.android.community.base.ModuleBackEvent;
import com.zenbefen.android.community.bean.DBListBean;
import com.zenbefen.android.community.bean.ImageData;
import com.zenbefen.android.community.constants.DataListAdapter;
import com.zenbefen.android.community.constants.DataLoadListener;
import com.zenbefen.android.community.constants.OnClickEffectiveListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.adapter.CommunityGridAdapter;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.bean.CommunityLifeBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityJsonParse;
import com.zenbefen.android.factory.views.CommunityCardAdapter;
import com.zenbefen.android.factory.views.CustomToast;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.NoScrollGridView;
import com.zenbefen.android.factory.views.SlideImageView;
import com.zenbefen.android.factory.views.SlideImageViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * HandlerLeak is suppressed for the anonymous handler below, and InflateParams for the inflate
 * calls that pass a null root.
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public class CommunityLifeFragment extends BaseActionBarFragment implements DataLoadListener<ListViewLayout>, ModuleBackEvent {
    // Message code the grid adapter sends through handler when a board cell is tapped.
    public static final int STATE = 0;
    private DataListAdapter dataListAdapter;
    private ListViewLayout listViewLayout;
    private RelativeLayout post_send_rl;
    private View mHeaderView;
    private LinearLayout header_layout;
    private LinearLayout gridView_layout;
    // Becomes true in the success callback's finally block, so a failed request leaves it false
    // and the next onStart tries again.
    private boolean dataIsInView = false;

    // Holds exactly two groups when filled, the hot posts at index 0 and the good posts at index
    // 1, and is handed to the card adapter in one appendData call.
    private ArrayList<ArrayList<CommunityDataBean>> al = new ArrayList<>();
    private static final int SLIDE_MAX_COUNT = 5;//最大图片数量
    // Menu id registered in initActionBar and matched in onMenuClick; the two must stay equal.
    public final int LIFE_SEARCH = 5;
    private List<CommunityBBSBean> gridList = null;
    private String lifeModuleTitle;
    // Carousel height as a fraction of its width, for example 1080 px wide gives 1080 * 0.375 =
    // 405 px high.
    private float cardScale = 0.375f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The title is read here because initActionBar later uses it as the action bar title,
            // and it stays null when no arguments are given.
            lifeModuleTitle = getArguments().getString("moduleTitle");
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // The view is inflated only once, so a recreated view keeps the existing layout and just
        // has its background and children set up again.
        if (contentView == null){
            contentView = inflater.inflate(R.layout.community_main_layout, null);
        }

        if (moduleConfig != null && moduleConfig.uiBg != null) {
            contentView.setBackgroundColor(moduleConfig.uiBg.getColor());
        } else {
            contentView.setBackgroundColor(getResources().getColor(R.color.background));
        }
        post_send_rl = (RelativeLayout) contentView.findViewById(R.id.post_send_rl);
        Util.setVisibility(post_send_rl, View.GONE);
        coverLayer = (DDCoverLayer) contentView.findViewById(R.id.coverlayer_layout);
        coverLayer.setProgressColor(ConfigureUtils.getMainColor(moduleConfig));
        // The loading cover stays up until the network callback calls hideAll, whether or not a
        // cached copy was shown first.
        coverLayer.showLoading();
        initListView();
        // A reused contentView may still be attached to an old parent, and it is detached before
        // being returned so the framework can add it again.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        return contentView;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // 使用actionBar
        actionBar.setTitle(lifeModuleTitle);
        LinearLayout.LayoutParams params;
        // 搜索按钮
        ImageView searchIV = new ImageView(mContext);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(Util.toDip(12), Util.toDip(12), Util.toDip(8), Util.toDip(12));
        searchIV.setLayoutParams(params);
        searchIV.setImageResource(R.drawable.navbar_search_selector);
        // Adds the search icon under LIFE_SEARCH so that a tap comes back through onMenuClick with
        // that id.
        actionBar.addCustomerMenu(LIFE_SEARCH, searchIV);
    }

    @Override
    public void onMenuClick(int menuId, View view) {
        switch (menuId) {
            case LIFE_SEARCH:
                // Opens the search screen with no extra arguments; any other menu id goes to the
                // base class.
                Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunitySearch"), "", "", null);
                break;
            default:
                super.onMenuClick(menuId, view);
                break;
        }
    }

    private void initListView() {
        // Zero padding on both sides lets the cards and carousel span the full width.
        listViewLayout = new ListViewLayout(mContext, Util.toDip(0), Util.toDip(0));
        listViewLayout.setProgressBarColor(ConfigureUtils.getMainColor(moduleConfig));

        if (moduleConfig != null && moduleConfig.uiBg != null) {
            listViewLayout.setBackgroundColor(moduleConfig.uiBg.getColor());
        } else {
            listViewLayout.setBackgroundColor(getResources().getColor(R.color.background));
        }

        listViewLayout.setListLoadCall(this);
        dataListAdapter = new CommunityCardAdapter(mContext);
        listViewLayout.setAdapter(dataListAdapter);
        listViewLayout.setEmptyText("无相关数据");
        //不显示加载更多
        listViewLayout.getListView().setPullLoadEnable(false);
        initHeader();
        ((ViewGroup) contentView).addView(listViewLayout, 0);
    }

    // A null bean hides the whole header, both carousel and grid, while an empty grid list hides
    // only the grid and leaves the carousel as filterData set it.
    private void initGridModule(CommunityLifeBean lifeBean) {
        if (lifeBean != null) {
            try {
                gridList = lifeBean.getGridList();
                if (gridList != null && gridList.size() > 0) {
                    Util.setVisibility(gridView_layout, View.VISIBLE);
                    creatGridViews(gridView_layout, gridList);
                } else {
                    Util.setVisibility(gridView_layout, View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Util.setVisibility(header_layout, View.GONE);
            Util.setVisibility(gridView_layout, View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!dataIsInView) {
            // The 100 ms delay runs the first load after the fragment has finished starting, and
            // it calls onLoadMore as a refresh so the cached copy can be shown first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadMore(listViewLayout, true);
                }
            }, 100);
        }
    }

    private void initHeader() {
        // The header is inflated once per list and then reused, and the carousel and grid builders
        // later replace its children.
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.community_life_header_layout, null);
        header_layout = (LinearLayout) mHeaderView.findViewById(R.id.community_life_pager_layout);
        gridView_layout = (LinearLayout) mHeaderView.findViewById(R.id.community_life_gridView_layout);
        listViewLayout.setHeaderView(mHeaderView);
    }

    // Builds a fresh grid on every call and clears the old one first, so the cache pass and the
    // network pass do not stack two grids.
    private void creatGridViews(final LinearLayout gridView_layout, List<CommunityBBSBean> gridbean) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.community_life_gridview_layout, null);
        NoScrollGridView gridView = (NoScrollGridView) view.findViewById(R.id.community_life_gridView);
        if (gridbean != null && gridbean.size() > 0) {
            gridView_layout.removeAllViews();
            // The adapter gets handler so that taps on a cell reach the STATE case below.
            CommunityGridAdapter adapter = new CommunityGridAdapter(mContext, gridbean, handler);// 获取数据适配器
            gridView.setAdapter(adapter);// 设置适配器
            gridView_layout.addView(view);
        }
    }

    // One carousel title and one page per post, in list order, and an empty or null list hides the
    // header row.
    private void creatSlideImage(LinearLayout slideLayout, final List<CommunityDataBean> imgs) {
        if (imgs != null && imgs.size() > 0) {
            Util.setVisibility(header_layout, View.VISIBLE);
            slideLayout.removeAllViews();

            int tCount;
            if (imgs == null) {
                tCount = 0;
            } else {
                tCount = imgs.size();
            }
            List<String> titles = new ArrayList<>();
            for (int m = 0; m < tCount; m++) {
                titles.add(imgs.get(m).getTitle());
            }
            // Each page is sized to the screen width with height width * cardScale, and images are
            // drawn lazily through the callback as pages are requested.
            SlideImageView slideImageView = new SlideImageView(mContext, null, (int) (Variable.WIDTH - Variable.DESITY * 0), (int) ((Variable.WIDTH - Variable.DESITY * 0) * cardScale)).
                    setPageIndicator(0).
                    setTitles(titles).
                    setImages(tCount, new SlideImageView.LoadImageCallback() {
                        @Override
                        public void loadImage(int position, SlideImageViewItem slideImageViewItem) {
                            initImageView(imgs, position, slideImageViewItem);
                        }
                    }).show();
            slideLayout.addView(slideImageView);
        } else {
            Util.setVisibility(header_layout, View.GONE);
        }
    }

    // Shows the first image of the post at position, or passes null when the post has none, and
    // makes a tap open that post's detail page by id.
    private void initImageView(final List<CommunityDataBean> childs_data, final int position, SlideImageViewItem slideImageViewItem) {
        ImageView imageView = slideImageViewItem.getImageView();
        ArrayList<ImageData> imgs = childs_data.get(position).getImages();
        ImageData firstImage = null;
        if (imgs != null && imgs.size() > 0) {
            firstImage = imgs.get(0);
        }
        CommunityCommonUtil.loadImage(mContext, firstImage, imageView, Variable.WIDTH, (int) ((Variable.WIDTH - 0 * Variable.DESITY) * cardScale), 0);
        imageView.setOnClickListener(new OnClickEffectiveListener() {
                                         @Override
                                         public void onClickEffective(View v) {
                                             // The post is looked up again at click time from the
                                             // same list, so the id is taken when the tap happens.
                                             CommunityDataBean dataBean = childs_data.get(position);
                                             if (dataBean != null) {
                                                 Bundle bundle = new Bundle();
                                                 bundle.putString("id", dataBean.getId());
                                                 Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityNoteDetail"), "", "", bundle);
                                             }

                                         }
                                     }
        );
    }


    // Prefers hot posts and falls back to good posts, then takes up to SLIDE_MAX_COUNT posts with
    // a non-null index picture in list order and removes them from slideList. Example: [A no pic,
    // B pic, C pic] leads to A being skipped (flagIndex 1), B taken and removed leaving [A, C],
    // then C taken at index 1, and the loop ends with slides [B, C].
    private CommunityLifeBean filterData(final CommunityLifeBean lifeBean) {
        if (lifeBean != null) {
            ArrayList<CommunityDataBean> slideList = lifeBean.getHotPostList();// 热门帖子，显示轮播图用
            if (slideList == null || slideList.size() <= 0) {// 如果没有热门帖子则用精华帖轮播
                slideList = lifeBean.getGoodPostList();
            }
            if (slideList != null && slideList.size() > 0) {
                int count = 0;
                int flagIndex = 0;// 从slideList帖子中页面循环，找出有图片的帖子显示到轮播图上
                ArrayList<CommunityDataBean> slides = new ArrayList<CommunityDataBean>();
                // After a removal the next post shifts into flagIndex, which is why only skipped
                // posts advance the index.
                while (count < SLIDE_MAX_COUNT && flagIndex < slideList.size()) {
                    CommunityDataBean data = slideList.get(flagIndex);
                    if (data.getIndex_pic() != null) {
                        slides.add(data);
                        count++;
                        slideList.remove(flagIndex);
                    } else {
                        flagIndex++;
                    }
                }
                // When no list has posts this is not called, so a header from an earlier pass
                // stays as it was.
                creatSlideImage(header_layout, slides);
            }
        }
        return lifeBean;
    }

    @Override
    public void onLoadMore(final ListViewLayout xListLayout, final boolean isRefresh) {
        final DataListAdapter adapter = xListLayout.getAdapter();
        final String url = ConfigureUtils.getUrl("bbs_index");
        // The cached copy is used only on a refresh with an empty adapter, meaning the first load,
        // and the network request below runs either way.
        if (isRefresh && adapter.getCount() == 0) {
            // Cached entries are keyed by the request URL, the same key Util.save uses when a
            // refresh succeeds.
            DBListBean dbListBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
            if (dbListBean != null) {
                try {
                    al = new ArrayList<ArrayList<CommunityDataBean>>();
                    CommunityLifeBean lifeBean = CommunityJsonParse.getCommunityLifeList(dbListBean.getData());
                    filterData(lifeBean);
                    if (lifeBean != null) {
                        ArrayList<CommunityDataBean> hotList = lifeBean.getHotPostList();
                        ArrayList<CommunityDataBean> goodList = lifeBean.getGoodPostList();
                        al.add(hotList);// 绑定热门帖子列表
                        al.add(goodList);// 绑定精选帖列表
                        initGridModule(lifeBean);
                    }
                    adapter.clearData();
                    adapter.appendData(al);
                    listViewLayout.setRefreshTime(dbListBean.getSave_time());
                    // Shows the cached data without ending the refresh state, which the network
                    // callback does later.
                    listViewLayout.showData(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    coverLayer.hideAll();
                    // An empty body, "[]", "\"\"" or "null" in any case counts as no data; the
                    // finally block still runs after the return, so the flag is set and the list
                    // is shown.
                    if (TextUtils.isEmpty(response) || response.equals("[]") || response.equals("\"\"") || response.equalsIgnoreCase("null")) {
                        coverLayer.showEmpty();
                        return;
                    }

                    // Only refresh responses replace the cache, so the next cold start shows the
                    // latest full page.
                    if (isRefresh)
                        Util.save(fdb, DBListBean.class, response, url);

                    al = new ArrayList<ArrayList<CommunityDataBean>>();
                    CommunityLifeBean lifeBean = CommunityJsonParse.getCommunityLifeList(response);
                    // Runs before the lists are read so that posts moved into the carousel are
                    // already out of slideList.
                    filterData(lifeBean);
                    ArrayList<CommunityDataBean> hotList = lifeBean.getHotPostList();
                    ArrayList<CommunityDataBean> goodList = lifeBean.getGoodPostList();
                    al.add(hotList);// 绑定热门帖子列表
                    al.add(goodList);// 绑定精选帖列表
                    initGridModule(lifeBean);

                    // A non-refresh call means load-more, which this page does not support, so it
                    // reports no more data and turns load-more off again.
                    if (!isRefresh) {
                        CustomToast.showToast(mContext, "没有更多数据", 0);
                        listViewLayout.getListView().setPullLoadEnable(false);
                    } else {
                        if (isRefresh) {
                            adapter.clearData();
                            adapter.appendData(al);
                            listViewLayout.updateRefreshTime();
                        }
                        // Stores the current time in milliseconds as a string, the same form the
                        // cache path passes from getSave_time.
                        listViewLayout.setRefreshTime(System.currentTimeMillis() + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Set even after a parse error, so a malformed response is not fetched again
                    // on the next onStart.
                    dataIsInView = true;
                    listViewLayout.showData(true);
                }

            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // On failure the cover is removed and the list shows its failure state, and
                // dataIsInView stays false so the next onStart retries.
                coverLayer.hideAll();
                listViewLayout.showFailure();
                ValidateHelper.showFailureError(mActivity, error);
            }
        });
    }

    /**
     * 接收消息
     */
    private Handler handler = new Handler() {
        // The STATE case casts the parent fragment to CommunityFragment, so this fragment must be
        // hosted as a child of one, or the cast throws.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE:
                    ((CommunityFragment) getParentFragment()).setBBSFragmentClick();
                    break;

                default:
                    break;
            }
        }
    };


}
