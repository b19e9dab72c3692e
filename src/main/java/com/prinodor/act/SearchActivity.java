/*
 * Shows a grid of recommended friends for the current user and a search box that swaps the grid
 * for a list of matching users. Loading is deferred by a short delay, and the button listeners are
 * attached only after the data has loaded. Tapping a recommended user's picture stores that user
 * on the application and opens the user screen. Pressing back twice within two seconds closes the
 * screen and ends the process.
 */
package com.prinodor.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.adapter.UserAdapter;
import com.prinodor.model.UserInfo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.staggered.ImageLoader;

import java.io.File;
import java.util.List;

public class SearchActivity extends BasicActivity {
    /**
     * Milliseconds allowed between two back presses for the second one to exit.
     */
    private static final int INTERVAL = 2000;
    private TextView searchTitleText;
    private Button mMenu;
    private List<UserInfo> sUserList;
    private TextView searchRecommendText;
    private List<UserInfo> friendRecommendList;
    private GridView mDisplay;
    private ImageLoader mLoader;
    private File cache;
    private RelativeLayout loading;
    private TextView loadingText;
    private EditText resSearchEdt;
    private ImageView resSearchImf;
    private ListView searchDisplay;
    private UserAdapter mUserAdapter;
    /**
     * Time of the last back press that was not followed in time by another; it starts at 0, so the
     * first press only shows the toast.
     */
    private long mExitTime;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.search);
        mLoader = new ImageLoader(SearchActivity.this);
        findViewById();
        setDrawableResource();
        initData();
    }
    private void initData()
    {
        // The init and setListener calls run 200 ms after onCreate; until then the menu and search
        // buttons have no listeners and the loading view stays up.
        yayaHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                init();
                setListener();
            }
        }, 200);
        
    }
    private void findViewById()
    {
         mMenu = (Button) findViewById(R.id.search_menu);
        mDisplay = (GridView) findViewById(R.id.gifts_display);
        searchTitleText = (TextView) findViewById(R.id.search_title_text);
        searchRecommendText = (TextView) findViewById(R.id.res_search_recommend_text);
        loading = (RelativeLayout) findViewById(R.id.loading);
        loadingText = (TextView) findViewById(R.id.loading_text);
        resSearchImf = (ImageView) findViewById(R.id.res_search_ss);
        resSearchEdt = (EditText) findViewById(R.id.res_search_et);
        searchDisplay = (ListView) findViewById(R.id.search_display);
    }
    private void setDrawableResource()
    {
        Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/YAYA.ttf");
        searchTitleText.setTypeface(fontFace);
        searchRecommendText.setTypeface(fontFace);
        loadingText.setTypeface(fontFace);
        searchTitleText.setText("搜索并添加好友");
        searchRecommendText.setText("好友推荐");
    }
    private void setListener()
    {
        mMenu.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The popup is built in init only when a user profile exists, so the menu does
                // nothing when it is absent; the keyboard is hidden first so it does not cover the
                // popup.
                if (popup != null)
                {
                    hideKeyBoard();
                    popup.showAtLocation((View) findViewById(R.id.friends_search_layout), Gravity.LEFT, 0, 0);
                }
            }
        });
        resSearchImf.setOnClickListener(new android.view.View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
               String searchChar = resSearchEdt.getText().toString();
               // Non-empty text shows the result list in place of the recommendation grid; empty
               // text switches back.
               if(searchChar != null && !searchChar.equals(""))
               {
                   mDisplay.setVisibility(View.GONE);
                   searchDisplay.setVisibility(View.VISIBLE);
                   // Results come from the current user's id and the typed text; the adapter gets
                   // the cache directory that init created.
                   sUserList = ServiceUrl.getUserList(mYaYaApplication.mYaYaUserInfoToResult.getId(), 20, 1, searchChar, mYaYaApplication);
                   mUserAdapter = new UserAdapter(SearchActivity.this,sUserList,mYaYaApplication,cache);
                   searchDisplay.setAdapter(mUserAdapter);
                   searchRecommendText.setText("搜索结果");
               }
               else
               {
                   // The heading keeps the "搜索结果" text set by an earlier search even after
                   // switching back to the grid.
                   mDisplay.setVisibility(View.VISIBLE);
                   searchDisplay.setVisibility(View.GONE);
               }
            }
        });

    }
    
    private void init()
    {
        // Created here, not in onCreate, so the cache field is set only after the delayed init has
        // run.
        cache = new File(Environment.getExternalStorageDirectory(), "cache");
        if (!cache.exists())
        {
            cache.mkdirs();
        }
        // 当前用户id，获取个人好友的资料列表
        ServiceUrl.getServiceURL(this);
        // Without a user profile the popup, grid adapter and loading removal are all skipped, and
        // the loading view stays visible.
        if (mYaYaApplication.mYaYaUserInfoToResult != null)
        {
            initPopuWindows2(-1, mYaYaApplication.mYaYaUserInfoToResult);// 菜单, 搜索不是菜单项
            friendRecommendList = ServiceUrl.getFriendRecommend(12, 1, mYaYaApplication.mYaYaUserInfoToResult.getId(), mYaYaApplication);
            FriendRecommendAdapter mAdapter = new FriendRecommendAdapter(SearchActivity.this, friendRecommendList, cache);
            mDisplay.setAdapter(mAdapter);
            loading.setVisibility(View.GONE);
        }
    }
    @Override
    public void onBackPressed()
    {
        // Example: a press at 10000 ms with mExitTime 0 shows the toast and sets mExitTime to
        // 10000; a press at 11500 ms is within 2000 ms and exits.
        if ((System.currentTimeMillis() - mExitTime) > INTERVAL)
        {
            Toast.makeText(SearchActivity.this, "再按一次返回键,可直接退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        }
        else
        {
            finish();
            mExitTime = System.currentTimeMillis();
            // Kills the whole app process after finishing, not just this screen.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
    
    /**
     * Binds the recommended users to the grid; each cell shows the user's head picture through the
     * activity's shared image loader.
     */
    class FriendRecommendAdapter extends BaseAdapter
    {
        private Context mContext;
        private List<UserInfo> mResults;
        File mCache;
        
        public FriendRecommendAdapter(Context context, List<UserInfo> results, File cache)
        {
            mContext = context;
            mResults = results;
            mCache = cache;
        }
        
        @Override
        public int getCount()
        {
            return mResults.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return mResults.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            // Ids are list positions, not user ids.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Inflates a new cell and a holder for its two image views only when no recycled view
            // is passed in; otherwise the holder is read back from the view's tag.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search, null);
                holder = new ViewHolder();
                holder.headImage = (ImageView) convertView.findViewById(R.id.sh_head_image);
                holder.headAdd = (ImageView) convertView.findViewById(R.id.sh_add);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            final UserInfo result = mResults.get(position);
            // Prefixes the server address to the user's stored picture path.
            mLoader.DisplayImage(ServiceUrl.SERVER_HEAD + result.getHeadPic(), holder.headImage);
    
            holder.headImage.setOnClickListener(new OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    if(result!=null){
                        // Hands the selected user to UserActivity through the application object,
                        // and the "vist" extra set to 1 goes along with the Intent.
                        mYaYaApplication.mYaYaVistInfoToResult = result;
                        Intent intent  = new Intent();
                        intent.setClass(mContext, UserActivity.class);
                        intent.putExtra("vist",1);
                        mContext.startActivity(intent);
                    }
                }
            });
            return convertView;
        }
        
        class ViewHolder
        {
            
            ImageView headImage;
            ImageView headAdd;
        }
    }
}
