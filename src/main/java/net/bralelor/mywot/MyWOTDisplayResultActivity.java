/*
 * Dialog-style activity that draws a site's ratings from intent extras. onCreate sets the layout,
 * a close button and a transparent window background. onStart passes the trust and child ratings,
 * their confidences and their category lists to MyWOTClientQuery.drawResult. It then makes the
 * ratings table open the site's scorecard. Without extras the activity closes.
 */
package net.bralelor.mywot;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import java.util.List;

import net.bralelor.Interfaces.ForumParametersInterface;

public class MyWOTDisplayResultActivity extends Activity implements ForumParametersInterface {

protected Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_display_result_activity);

        ImageView buttonClose = (ImageView) findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Lets the listeners and onStart refer to this activity; onCreate runs before onStart, so
        // the field is set by then.
        activity = this;
    }

    @Override
    protected void onStart() {
        super.onStart();

        Bundle b = getIntent().getExtras();

        if (b != null) {

                // Missing int keys read as 0 and missing lists as null, and they reach drawResult
                // as they are.
                final int rating_child = b.getInt("rating_child");
                final int rating_trust = b.getInt("rating_trust");
                final int conf_trust = b.getInt("conf_trust");
                final int conf_child = b.getInt("conf_child");
                final String service_url = b.getString("service_url");
                final String domain_string = b.getString("domain_string");

                final List<Integer> item_trust = b.getIntegerArrayList("item_trust");
                final List<Integer> item_child = b.getIntegerArrayList("item_child");

                final MyWOTClientQuery myWOTClientQuery = new MyWOTClientQuery(activity, service_url);

                myWOTClientQuery.drawResult(rating_child, rating_trust, conf_trust, conf_child, item_trust, item_child);

                getIntent().setData(null);

            TableLayout containerWOTRatings = (TableLayout) activity.findViewById(R.id.wot_layout);
            containerWOTRatings.setClickable(true);
            containerWOTRatings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap creates a new MyWOTClientQuery and hands it the scorecard address
                    // built from domain_string.
                    new MyWOTClientQuery(activity, service_url).dealWithIntent("https://www.mywot.com/en/scorecard/" + domain_string, true);
                }
            });



        } else {
            activity.finish();
        }

    }

    /**
     * Required by ForumParametersInterface; this activity does nothing with the forum parameters.
     */
    @Override
    public void forumParameters(String forumUrl, Boolean isLoggedIn) {

    }



}
