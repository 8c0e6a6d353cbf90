/*
 * Builds a share dialog: an optional title over a list of option strings. getInstance packs the
 * title, share title, url, cover and options into the arguments, and onCreateDialog reads them
 * back to build a styled Dialog. A tapped option is matched by text against the share string
 * resources. The Weibo and share_to_yescity options open ShareToWeiboActivity with the fields
 * bundled under a "wechat" extra and a "target" of "weibo" or "yesicity". The two WeChat options
 * call WechatFunctions directly with the timeline or session scene.
 */
package com.android.yesicity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.ShareToWeiboActivity;
import com.android.yesicity.util.WechatFunctions;

public class ListDialogFragment extends DialogFragment {

	/**
	 * Build the dialog through this factory, because onCreateDialog reads every field from the
	 * arguments it sets; the options array is stored as a Serializable.
	 */
	public static ListDialogFragment getInstance(String title, String[] items, String share_title, String url, String cover, Activity activity) {
		ListDialogFragment dialogFragment = new ListDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("share_title", share_title);
		bundle.putString("url", url);
		bundle.putString("cover", cover);
		bundle.putSerializable("items", items);
		dialogFragment.setArguments(bundle);
		return dialogFragment;
	}

  /**
   * Fragments need a public no-argument constructor so the framework can recreate them.
   */
  public ListDialogFragment() {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
	View view = null;
    // A plain Dialog with a custom style is used, so the whole appearance comes from the
    // list_dialog layout.
    final Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
    LayoutInflater inflater =
        (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    view = inflater.inflate(R.layout.list_dialog, null, false);
    
    String title = getArguments().getString("title");
    final String share_title = getArguments().getString("share_title");
    final String url = getArguments().getString("url");
    final String cover = getArguments().getString("cover");
    final String[] itemsStrings = (String[])getArguments().getSerializable("items");
    
    TextView title_text = (TextView) view.findViewById(R.id.title);
    // An empty or missing title hides the title view instead of showing a blank line.
    if (!TextUtils.isEmpty(title)) {
      title_text.setText(title);
    } else {
      title_text.setVisibility(View.GONE);
    }
    
    ListView listView = (ListView) view.findViewById(R.id.items);
    ItemAdapter adapter = new ItemAdapter(itemsStrings);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
       
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        if (itemsStrings != null) {
          // Options are recognised by comparing their text with string resources, so callers must
          // pass exactly those strings; a tap matching none of them only dismisses the dialog.
          if (getActivity().getString(R.string.share_to_weibo).equals(itemsStrings[position])) {
        	  Intent intent = new Intent(getActivity(), ShareToWeiboActivity.class);
        	  Bundle bundle = new Bundle();
        	  bundle.putString("share_title", share_title);
        	  bundle.putString("url", url);
        	  bundle.putString("cover", cover);
        	  // Same extras as the share_to_yescity branch below, apart from the target value.
        	  bundle.putString("target", "weibo");
        	  bundle.putSerializable("items", itemsStrings);
        	  intent.putExtra("wechat", bundle);
        	  getActivity().startActivity(intent);
          } else if (getActivity().getString(R.string.share_to_wechat_circle).equals(itemsStrings[position])) {
        	  // The message text is share_title immediately followed by url, with no separator
        	  // between them.
        	  WechatFunctions.newInstance(getActivity()).share(WechatFunctions.WX_SCENE_TYPE.TIMELINE, share_title, share_title + url, url, null);
          } else if (getActivity().getString(R.string.share_to_wechat_friend).equals(itemsStrings[position])) {
        	  WechatFunctions.newInstance(getActivity()).share(WechatFunctions.WX_SCENE_TYPE.SESSION, share_title, share_title + url, url, null);
          } else if (getActivity().getString(R.string.share_to_yescity).equals(itemsStrings[position])) {
        	  Intent intent = new Intent(getActivity(), ShareToWeiboActivity.class);
        	  Bundle bundle = new Bundle();
        	  bundle.putString("share_title", share_title);
        	  bundle.putString("url", url);
        	  bundle.putString("cover", cover);
        	  bundle.putString("target", "yesicity");
        	  bundle.putSerializable("items", itemsStrings);
        	  intent.putExtra("wechat", bundle);
        	  getActivity().startActivity(intent);
          }
          // Dismisses after any tap, whether or not the option matched a share action.
          dialog.dismiss();
        } 
      } 
    }); 
    
    dialog.setContentView(view);

    return dialog;
  }
  
  /**
   * Inner class, because inflating rows needs the fragment's activity.
   */
  class ItemAdapter extends BaseAdapter {
	  String[] items;
	  
	  public ItemAdapter(String[] items) {
		  this.items = items;
	  }

	@Override
	  public int getCount() {
		  // A null array yields an empty list instead of failing.
		  return items == null ? 0 : items.length;
	  }

	  @Override
	  public String getItem(int position) {
		  return items == null ? null : items[position];
	  }

	  @Override
	  public long getItemId(int position) {
		  return position;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		  // Recycled row views are reused, and only their text is reset.
		  if (convertView == null) {
			  convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_dialog_item, null);
		  }
		  TextView item_name = (TextView) convertView.findViewById(R.id.item_name);
		  item_name.setText(items[position]);
		  return convertView;
	  }
  }
}
