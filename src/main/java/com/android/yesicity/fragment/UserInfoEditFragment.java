/*
 * Shows and edits the signed-in user's profile. onCreateView inflates the layout once, keeps it,
 * and fills the fields through refreshView from the locally stored User found by the "user_id"
 * preference. Tapping the done label runs updateProfileAsync, which reads every field back, turns
 * the sex label into a code, wraps each key as user[key] and sends the map through the user
 * service with the stored access token while the host shows an updating dialog. The host activity
 * must implement ITalkToActivity, since every click handler and callback casts to it.
 * UpdateMeCallback then closes the dialog and either navigates back or shows the error.
 */
package com.android.yesicity.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Mongo;
import com.android.yesicity.model.User;
import com.android.yesicity.util.InputUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * <p/>
 * 我的资料 Fragment
 */
public class UserInfoEditFragment extends BaseFragment implements View.OnClickListener {
    private EditText nickNameEditText;
    private EditText nameEditText;
    private EditText emailEditText;
    private EditText mobilePhoneEditText;
    private EditText companyEditText;
    private EditText schoolEditText;
    private EditText signEditText;
    private EditText hobbyEditText;

    private TextView navBackTextView;
    private TextView doneTextView;
    private TextView cityTextView;
    private TextView sexTextView;

    private View view;

    /**
     * Static so that the static UpdateMeCallback can read the number last submitted by
     * updateProfileAsync; every instance shares it, so the latest submission wins.
     */
    private static String mobile;

    public UserInfoEditFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so a second call reuses it. A View can have only one
        // parent, so the reused view is first detached from its old container before being
        // returned.
        if (view == null) {
            view = inflater.inflate(R.layout.user_info_edit_new, container, false);

            navBackTextView = (TextView) view.findViewById(R.id.nav_back_text);
            navBackTextView.setOnClickListener(this);
            doneTextView = (TextView) view.findViewById(R.id.edit_user_text);
            doneTextView.setOnClickListener(this);

            nickNameEditText = (EditText) view.findViewById(R.id.nickname_edit);

            nameEditText = (EditText) view.findViewById(R.id.name_edit);
            emailEditText = (EditText) view.findViewById(R.id.email_edit);
            mobilePhoneEditText = (EditText) view.findViewById(R.id.mobilenumber_edit);
            companyEditText = (EditText) view.findViewById(R.id.company_edit);
            schoolEditText = (EditText) view.findViewById(R.id.school_edit);
            signEditText = (EditText) view.findViewById(R.id.sign_edit);
            hobbyEditText = (EditText) view.findViewById(R.id.hobby_edit);
            cityTextView = (TextView) view.findViewById(R.id.at_city_show);
            cityTextView.setOnClickListener(this);
            sexTextView = (TextView) view.findViewById(R.id.sex_show);
            sexTextView.setOnClickListener(this);
            // Runs only on the first inflation, so text already typed into a reused view is not
            // overwritten.
            refreshView();

        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    public void refreshView() {
        // Looks up the stored user by the id saved under "user_id", falling back to 0 when the
        // preference is missing.
        User user = Mongo.findById(User.class, new User(sharedPreferences.getInt("user_id", 0)));

        nickNameEditText.setText(user.getLogin());
        nameEditText.setText(user.getName());
        emailEditText.setText(user.getEmail());
        mobilePhoneEditText.setText(user.getMobile());
        companyEditText.setText(user.getCompanyName());
        schoolEditText.setText(user.getCollegeName());
        signEditText.setText(user.getSign());
        hobbyEditText.setText(user.getInterestListString());
        cityTextView.setText(user.getCityName());
        // Sex code 0 shows keep_secret, 1 shows male, and any other value shows female;
        // updateProfileAsync reverses this mapping.
        sexTextView.setText(user.getSex() == 0 ? getString(R.string.keep_secret) : user.getSex()==1 ? getString(R.string.male): getString(R.string.female));
    }

    public void updateProfileAsync() {
        String nickName = nickNameEditText.getText().toString().trim();
        String name = nameEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim();
        mobile = mobilePhoneEditText.getText().toString().trim();
        String company = companyEditText.getText().toString().trim();
        String school = schoolEditText.getText().toString().trim();
        String sign = signEditText.getText().toString().trim();
        String hobby = hobbyEditText.getText().toString().trim();
        String city = cityTextView.getText().toString().trim();
        String sexS = sexTextView.getText().toString().trim();
        int sex;

        // The code is recovered by comparing the shown label with the string resources. For
        // example, the male label gives 1, and any label matching neither keep_secret nor male,
        // including female, gives 2.
        if (sexS.equals(getString(R.string.keep_secret))) {
            sex = 0;
        } else if (sexS.equals(getString(R.string.male))) {
            sex = 1;
        } else {
            sex = 2;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("login", nickName);
        map.put("name", name);
        map.put("email", email);
        map.put("mobile", mobile);
        map.put("company_name", company);
        map.put("college_name", school);
        map.put("sign", sign);
        map.put("interest_list", hobby);
        map.put("city_name", city);
        map.put("sex", String.valueOf(sex));

        // Each key is wrapped for the request, for example "login" becomes "user[login]" and "sex"
        // becomes "user[sex]".
        map = wrapFieldMap(map);

        ((ITalkToActivity) getActivity()).showUpdateingDialog();

        // Falls back to id 0 and an empty token when the preferences hold no session.
        int userId = sharedPreferences.getInt("user_id", 0);
        String accessToken = sharedPreferences.getString("access_token", "");

        // The request runs asynchronously; the result arrives in UpdateMeCallback, which holds
        // this fragment only weakly.
        YCQuery.getInstance().getUserService().updateProfileAsync(userId, accessToken, userId, map, new UpdateMeCallback(this));
    }

    public void setCityLabel(String city) {
        cityTextView.setText(city);
    }

    public void setSexLabel(String sex) {
        sexTextView.setText(sex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every case casts the host activity to ITalkToActivity. The city and sex cases pass
            // this fragment so the host can call back into it.
            case R.id.nav_back_text:
                ((ITalkToActivity) getActivity()).onNavBackClick();
                break;
            case R.id.edit_user_text:
                updateProfileAsync();
                break;
            case R.id.at_city_show:
                ((ITalkToActivity) getActivity()).onClickCityLabel(this);
                break;
            case R.id.sex_show:
                ((ITalkToActivity) getActivity()).onClickSexLabel(this);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard through InputUtil whenever the fragment pauses, passing the
        // email field.
        InputUtil.hiddenKeybord(getActivity(), emailEditText);
    }

    private String wrapFieldName(String field) {
        return "user[" + field + "]";
    }

    // Copies the map with every key wrapped as user[key]
    private HashMap<String, String> wrapFieldMap(HashMap<String, String> fields) {

        HashMap<String, String> wrappedMap = new HashMap<String, String>();

        // A null input yields an empty map instead of an exception.
        if (fields != null) {
            for (String key : fields.keySet()) {
                String wrappedKey = wrapFieldName(key);
                wrappedMap.put(wrappedKey, fields.get(key));
            }

            return wrappedMap;
        }

        return wrappedMap;
    }

    static class UpdateMeCallback extends BaseCallback<retrofit.client.Response> {

        /**
         * A weak reference keeps a pending request from holding the fragment alive; both callbacks
         * return early once it has been cleared.
         */
        private final WeakReference<UserInfoEditFragment> mFragment;

        public UpdateMeCallback(UserInfoEditFragment fragment) {
            mFragment = new WeakReference<UserInfoEditFragment>(fragment);
        }

        @Override
        public void success(retrofit.client.Response response) {
            UserInfoEditFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            // The dialog and back navigation are handled only while the fragment is still
            // attached, but the phone preference below is written even when it is detached.
            if (fragment.getActivity() != null) {
                ((ITalkToActivity) fragment.getActivity()).removeUpdateDialog();
                ((ITalkToActivity) fragment.getActivity()).onNavBackClick();
            }
            SharedPreferences sharedPreferences=fragment.sharedPreferences;
            // Saves the submitted mobile number from the static field under "user_phone"; commit
            // writes synchronously.
            sharedPreferences.edit().putString("user_phone", mobile).commit();
        }

        @Override
        public void failure(RestError error) {
            UserInfoEditFragment fragment = mFragment.get();
            // Unlike success, nothing at all is done once the fragment is detached.
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            ((ITalkToActivity) fragment.getActivity()).removeUpdateDialog();
            // Shows the server's error description as a short toast, and the user stays on the
            // edit screen.
            Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
        }
    }

}
