/*
 * Builds the settings tab. The login button sends the name and password to the login operation.
 * Only when the reply equals "Success" does it store the name under "username" in the private
 * preferences "config". The logout button removes that key, and both handlers share the one
 * SharedPreferences object fetched when the view is made.
 */
package com.example.dbandroid;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.example.entity.ALLVARIABLE;
import com.example.util.DbAndroidTool;

import org.ksoap2.serialization.SoapObject;

/**
 * The set tab: logs a user in, which stores "username" in the preferences "config" that the
 * collection screens read, and logs out, which removes it.
 */
public class SetContentFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set, container, false);
		final EditText username = (EditText) view.findViewById(R.id.username);
		final EditText password = (EditText) view.findViewById(R.id.password);
		final SharedPreferences config = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		view.findViewById(R.id.loginbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uname = username.getText().toString();
				String pwd = password.getText().toString();
				// If either field is empty, a toast is shown and the handler returns before any
				// request is sent.
				if (uname.equals("") || pwd.equals("")) {
					Toast.makeText(getActivity(), "请输入用户名和密码", Toast.LENGTH_SHORT).show();
					return;
				}
				// arg0 carries the user and arg1 the password; the service replies "Success".
				SoapObject object = new SoapObject(ALLVARIABLE.getNamespace(), ALLVARIABLE.getLogin());
				object.addProperty("arg0", uname);
				object.addProperty("arg1", pwd);
				// An unreachable service makes webServiceXmlStr return "", so that case gets the
				// same error toast as a wrong password.
				if (DbAndroidTool.webServiceXmlStr(object).equals("Success")) {
					// commit writes synchronously, so a screen that reads the key right after sees
					// the new name.
					config.edit().putString("username", uname).commit();
					Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "用户名或密码错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
		view.findViewById(R.id.logoutbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				config.edit().remove("username").commit();
				Toast.makeText(getActivity(), "已退出登录", Toast.LENGTH_SHORT).show();
			}
		});
		return view;
	}
}
