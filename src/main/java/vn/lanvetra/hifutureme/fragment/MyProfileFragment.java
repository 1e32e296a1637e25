/*
 * Builds the profile screen from Constant.userLocal. Name, birthday, email and language go into a
 * label/value ListView, and the Facebook picture is loaded by fid. Buttons open
 * EditProfileActivity and PublicMessagesActivity. Log out first asks for confirmation, then clears
 * both preference files through UserInternalStorage, logs out of Facebook and starts
 * LoginActivity.
 */
package vn.lanvetra.hifutureme.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.facebook.login.widget.ProfilePictureView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import vn.lanvetra.hifutureme.EditProfileActivity;
import vn.lanvetra.hifutureme.LoginActivity;
import vn.lanvetra.hifutureme.PublicMessagesActivity;
import vn.lanvetra.hifutureme.R;
import vn.lanvetra.hifutureme.adapter.ProfileInfoAdapter;
import vn.lanvetra.hifutureme.database.UserInternalStorage;
import vn.lanvetra.hifutureme.other.Constant;
import vn.lanvetra.hifutureme.util.Util;
import vn.lanvetra.hifutureme.vo.UserFields;

public class MyProfileFragment extends Fragment {
    private View txt_view_public_msg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.layout_fragment_myprofile, container, false);
        txt_view_public_msg = rootView.findViewById(R.id.txt_view_public_msg);


        ProfilePictureView profilePictureView;
        profilePictureView = (ProfilePictureView) rootView.findViewById(R.id.avatar_receiver);

        ListView profileInfo = (ListView) rootView.findViewById(R.id.list_user_info);

        List<UserFields> lstUserInfoVO = new ArrayList<>();

        lstUserInfoVO.add(new UserFields("Name:",Constant.userLocal.name));
        // The stored birthday is reformatted for display by
        // Util.convertFacebookBirthdayToUserLocale.
        lstUserInfoVO.add(new UserFields("Birthday:", Util.convertFacebookBirthdayToUserLocale(Constant.userLocal.birthday)));
        lstUserInfoVO.add(new UserFields("Email:", Constant.userLocal.email));
        // The whole stored locale string is used as the language code, and getDisplayLanguage
        // names it in the device's default locale. userLocal.locale must not be null here, since
        // the Locale constructor throws on null.
        Locale locale = new Locale(Constant.userLocal.locale);
        Log.d("Locale", Constant.userLocal.locale);
        lstUserInfoVO.add(new UserFields("Language:", locale.getDisplayLanguage()));

        ProfileInfoAdapter profileAdapter = new ProfileInfoAdapter(getActivity(), R.layout.layout_userprofile, lstUserInfoVO);
        profileInfo.setAdapter(profileAdapter);


        // The picture view loads the avatar by the Facebook id.
        profilePictureView.setProfileId(Constant.userLocal.fid);

        ImageButton btnEditProfile = (ImageButton) rootView.findViewById(R.id.btnEditProfile);
        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent EditProfileIntent = new Intent(getActivity(), EditProfileActivity.class);
                startActivity(EditProfileIntent);
            }
        });

        txt_view_public_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pubMessageIntent = new Intent(getActivity(),PublicMessagesActivity.class);
                startActivity(pubMessageIntent);
            }
        });


            //alert dialog of LogOut
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage("Are you sure to log out?")
                    .setTitle("Log out confirmation.");
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //Delete all preferences
                    UserInternalStorage.deleteAllPref(getActivity());

                    Intent login_activity = new Intent(getActivity(), LoginActivity.class);
                    // Ends the Facebook session too, so the login screen starts signed out.
                    LoginManager.getInstance().logOut();
                    // This activity is not finished here; it stays behind LoginActivity on the
                    // back stack.
                    startActivity(login_activity);
                }
            });

            final AlertDialog dialog = builder.create();

            Button btnLogout = (Button) rootView.findViewById(R.id.btnLogOut);
            btnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.show();
                }
            });


        return rootView;
    }
}
