/*
 * Hosts the community screen. It reads the DDModule passed under the "module" extra and runs
 * CommunityInitUtils.init with it. On a fresh start it then adds a CommunityFragment that carries
 * the same module into R.id.view_layout. Without a module it only shows a toast and adds no
 * fragment. The DDHomeEvent callbacks and left2Right do nothing.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.os.Bundle;

import com.dingdone.baseui.activity.DDBaseSimpleActivity;
import com.dingdone.commons.config.DDModule;
import com.dingdone.commons.interfaces.DDHomeEvent;
import com.zenbefen.android.factory.util.CommunityInitUtils;
import com.zenbefen.android.factory.views.CustomToast;

public class CommunityActivity extends DDBaseSimpleActivity implements DDHomeEvent {
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_activity);
		mContext = this;
		// The extra must be a DDModule. A value of any other type makes this cast throw.
		DDModule module = (DDModule) getIntent().getSerializableExtra("module");
		if(module != null){
			CommunityInitUtils.init(mContext, module);
			// A recreated screen gets its fragment back from the saved state.
			if (savedInstanceState != null) {
				return;
			}
			Bundle data = new Bundle();
			data.putSerializable("module", module);
			CommunityFragment community = new CommunityFragment();
			community.setArguments(data);
			// commitAllowingStateLoss lets the add go through even after the state has been saved,
			// at the risk of the add being lost on restore.
			getSupportFragmentManager().beginTransaction().add(R.id.view_layout,community).commitAllowingStateLoss();
		}else{
			CustomToast.showToast(mContext, "模块未配置",101);
		}
	}

	@Override
	public void switchModule(DDModule module) {
	}
	
	@Override
	protected void left2Right() {
		
	}
	@Override
	public void moduleLeftClick() {
	}

	@Override
	public void moduleRightClick() {
		
	}

	
	
}
