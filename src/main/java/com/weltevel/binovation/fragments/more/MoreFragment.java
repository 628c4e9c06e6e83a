/*
 * Builds the "More" tab: the council's logo and name above a grid of menu entries, built from the
 * council's comma-separated AppMenu or, when that is empty, from a built-in token order.
 * refreshMoreItems clears the shared mMoreItems list and passes each token to validateAdapterList,
 * which adds zero, one or several entries depending on council flags, game status, report
 * classifications and stored notices. The adapter wraps that same list, so a rebuild only needs
 * notifyDataSetChanged. Rebuilds happen when the view is created, when the Notice table changes,
 * and when the app-menu update that onResume starts reports back through Success. A tap starts the
 * entry's intent, or, for entries without one, switches the MainActivity bottom navigation tab by
 * matching the title.
 */
package com.weltevel.binovation.fragments.more;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.activities.ChooseCouncil;
import com.weltevel.binovation.activities.MainActivity;
import com.weltevel.binovation.activities.PriorityArticle;
import com.weltevel.binovation.activities.extras.Contact;
import com.weltevel.binovation.activities.extras.EnterDraw;
import com.weltevel.binovation.activities.extras.InternalWebview;
import com.weltevel.binovation.activities.more.RecyclingCentreActivity;
import com.weltevel.binovation.activities.more.RemindersListWrapperActivity;
import com.weltevel.binovation.activities.more.ReportItWrapperActivity;
import com.weltevel.binovation.activities.more.TipActivity;
import com.weltevel.binovation.activities.notices.NoticeActivity;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.Notice;
import com.weltevel.binovation.data.ReportClassification;
import com.weltevel.binovation.games.GameIntro;
import com.weltevel.binovation.inbox.NotificationInbox;
import com.weltevel.binovation.network.Council;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends Fragment implements Council.CouncilResult
{
    public static final String TAG = "MoreFragment";

    private OnFragmentInteractionListener mListener;
    /**
     * The council whose menu is shown. It is read from the host on the first onCreateView, kept
     * when the view is recreated, and replaced in Success after the host resets its council.
     */
    private com.weltevel.binovation.data.Council mCouncil;
    Picasso picasso;

    BinovationActivity mainActivity;

    /**
     * This one list instance is also the adapter's backing list, so it is cleared and refilled in
     * place rather than reassigned; replacing it would leave the adapter showing stale entries.
     */
    private final ArrayList<MoreItem> mMoreItems = new ArrayList<>(10);
    private MoreItemsAdapter mMoreItemsAdapter;
    private ContentObserver mNoticeObserver;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The Picasso instance must exist before onCreateView, which loads the council logo
        // through it.
        loadPicassoImage();
    }

    private void loadPicassoImage()
    {
        // Each fragment builds its own Picasso whose OkHttp downloader carries the host activity's
        // image authenticator, and shuts it down in onDestroy. This requires the host to be a
        // BinovationActivity.
        picasso = new Picasso.Builder(getActivity())
                .downloader(new OkHttp3Downloader(((BinovationActivity) getActivity()).imageAuthenticator()))
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_more, container, false);
        // Watches the Notice table URI and its descendants. The Handler is created on the calling
        // thread, so onChange is delivered there. The observer is stored in mNoticeObserver so
        // that onDestroyView can unregister this same instance.
        getActivity().getContentResolver().registerContentObserver(ContentProvider.getUriForTable("Notice"), true, mNoticeObserver = new ContentObserver(new Handler())
        {
            @Override
            public boolean deliverSelfNotifications()
            {
                return super.deliverSelfNotifications();
            }

            @Override
            public void onChange(boolean selfChange)
            {
                super.onChange(selfChange);
                // A change can arrive while the fragment is detached, when getString and new
                // Intent(getActivity(), ...) inside the rebuild would have no context.
                if (getActivity() != null)
                    refreshMoreItems(true);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri)
            {
                super.onChange(selfChange, uri);
                if (getActivity() != null)
                    refreshMoreItems(true);
            }
        });

        mainActivity = (BinovationActivity) getActivity();

        // A council kept from an earlier view is reused; only the first creation asks the host.
        if (mCouncil == null)
        {
            mCouncil = mainActivity.getCouncil();
        }

        String url = getString(R.string.image_url);
        // The logo URL is the base image_url resource followed by the council's Logo value.
        url += mCouncil.Logo;

        picasso.load(url).placeholder(R.drawable.image_faded_logo_grey).into((ImageView) v.findViewById(R.id.councilLogo));

        TextView councilNameView = (TextView) v.findViewById(R.id.councilName);
        councilNameView.setText(mCouncil.CouncilName);

        GridView moreItemsView = (GridView) v.findViewById(R.id.moreItemsList);
        // The grid position indexes mMoreItems directly, which holds because the adapter reads
        // that same list.
        moreItemsView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = mMoreItems.get(position).intent;

            // Entries with a null intent are NewsInfo, Collections and WhichBin. They are matched
            // by title: "Which Bin?" with its spaces removed compares equal to "WhichBin?".
            // Renaming those titles in validateAdapterList breaks the tab switch, and the casts
            // need the host to be a MainActivity.
            if (intent != null)
            {
                startActivity(intent);
                // Only the Change Council entry puts finish=true, so the host closes after the
                // council chooser opens.
                if (intent.getBooleanExtra("finish", false))
                {
                    mainActivity.finish();
                }
            }
            else if (mMoreItems.get(position).title.equalsIgnoreCase("News/Info")) //News/Info
            {
                ((MainActivity) getActivity()).bottomNavigationView.setSelectedItemId(R.id.news_info);
            }
            else if (mMoreItems.get(position).title.equalsIgnoreCase("Collections")) //Collections
            {
                ((MainActivity) getActivity()).bottomNavigationView.setSelectedItemId(R.id.calendar);
            }
            else if (mMoreItems.get(position).title.replace(" ", "").equalsIgnoreCase("WhichBin?")) //Which Bin?
            {
                ((MainActivity) getActivity()).bottomNavigationView.setSelectedItemId(R.id.bin);
            }
        });

        // notify must be false here because the adapter is created on the next line;
        // mMoreItemsAdapter is still null on the first view.
        refreshMoreItems(false);

        moreItemsView.setAdapter(mMoreItemsAdapter = new MoreItemsAdapter(mainActivity, 0, 0, mMoreItems));
        return v;
    }

    /**
     * Grid order follows token order, and a repeated token adds its entries again. Tokens are
     * compared whole with equalsIgnoreCase and are not trimmed, so a token such as " Tips" matches
     * no branch and adds nothing. For example, AppMenu "Tips,Contact" yields Tips, then Contact
     * Council (unless hidden), then Contact Bin-Ovation.
     */
    private void refreshMoreItems(boolean notify)
    {
        mMoreItems.clear();
        String[] moreItems = null;
        if (mCouncil.AppMenu.isEmpty())
            moreItems = "RecyclingBookingURL,ReportIt,RecyclingQuiz,Tips,RecyclingLocations,ChangeCouncil,EnterTheDraw,Accessibility,Contact,BinsChallenge,Reminders,PushNotifications,WhichBin,NewsInfo,PriorityArticle,PriorityArticle1,Collections".split(",");
        else
            moreItems = mCouncil.AppMenu.split(",");

        for (int i = 0; i < moreItems.length; i++)
        {
            validateAdapterList(moreItems[i]);
        }

        if (notify)
            mMoreItemsAdapter.notifyDataSetChanged();
    }

    /**
     * When the tab becomes visible, the host is asked to update its notice data. The activity can
     * be null before attach, so it is checked first.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof BinovationActivity)
            {
                ((BinovationActivity) activity).updateNoticeData();
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Each view registers its own observer in onCreateView.
        getActivity().getContentResolver().unregisterContentObserver(mNoticeObserver);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the Picasso instance built in onCreate, which belongs to this fragment alone.
        picasso.shutdown();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    /**
     * Returns the notices whose CouncilID is the current council's id, together with rows whose
     * CouncilID is 0.
     */
    private List<Notice> getNoticesForCouncil()
    {
        return ContentProvider.getReadableCompartment()
            .query(Notice.class)
            .withSelection("CouncilID = ? OR CouncilID = 0", Long.toString(mCouncil._id.longValue()))
            .list();
    }

    /**
     * Every branch tests the token on its own, so a token can add several entries: Contact adds up
     * to two, and Accessibility adds one per matching notice.
     */
    private void validateAdapterList(String moreItem)
    {
        if (moreItem.equalsIgnoreCase("ReportIt")) //ReportIt
        {

            // Report It appears only when the council has at least one report classification.
            ReportClassification[] reportClassification = mCouncil.getReportClassifications();

            if (reportClassification != null && reportClassification.length > 0)
                mMoreItems.add(new MoreItem(getString(R.string.title_report_it), R.drawable.ic_report_it, new Intent(getActivity(), ReportItWrapperActivity.class)));
        }

        // Game entries read only the first game-status record. A game is shown when its flag
        // equals 1, and that record's content is passed to GameIntro as the description.
        if (mCouncil.getGameStatus().size() != 0)
        {
            if (moreItem.equalsIgnoreCase("RecyclingQuiz") && mCouncil.getGameStatus().get(0).quizgame == 1) //recyclingQuiz
            {
                Intent intent = new Intent(getActivity(), GameIntro.class);
                intent.putExtra("game", "quiz");
                intent.putExtra("description", mCouncil.getGameStatus().get(0).quizcontent);
                mMoreItems.add(new MoreItem("Recycling Quiz", R.drawable.ic_recycling_quiz, intent));
            }

            if (moreItem.equalsIgnoreCase("BinsChallenge") && mCouncil.getGameStatus().get(0).bingame == 1)
            {
                Intent intent = new Intent(getActivity(), GameIntro.class);
                intent.putExtra("game", "recycling");
                intent.putExtra("description", mCouncil.getGameStatus().get(0).bincontent);
                mMoreItems.add(new MoreItem("Know Your Bins Challenge", R.drawable.ic_bin_challenge, intent));
            }
        }

        if (moreItem.equalsIgnoreCase("Reminders")) //Reminders
        {
            mMoreItems.add(new MoreItem("Reminders", R.drawable.ic_reminders, new Intent(getActivity(), RemindersListWrapperActivity.class)));
        }

        if (moreItem.equalsIgnoreCase("Tips")) //Tips
        {
            mMoreItems.add(new MoreItem("Tips", R.drawable.ic_tips, new Intent(getActivity(), TipActivity.class)));
        }

        if (moreItem.equalsIgnoreCase("RecyclingLocations")) //RecyclingLocations
        {
            // A HideRecyclingLocations value of 0 shows the entry; any other value hides it.
            if (mCouncil != null && mCouncil.HideRecyclingLocations == 0)
            {
                mMoreItems.add(new MoreItem("Recycling Locations", R.drawable.ic_location, new Intent(getActivity(), RecyclingCentreActivity.class)));
            }
        }

        if (moreItem.equalsIgnoreCase("Contact"))//Contact Council
        {
            if (mCouncil != null && mCouncil.HideContactCouncil == 0)
                mMoreItems.add(new MoreItem("Contact Council", R.drawable.ic_council, new Intent(getActivity(), Contact.class).putExtra("contactType", "Council")));
        }

        // The suffix, which starts with two spaces, is added only when Contact Council is also
        // shown, so the two contact entries carry different labels.
        String contactBinOvation = "Contact Bin-Ovation";

        if (mCouncil != null && mCouncil.HideContactCouncil == 0)
        {
            contactBinOvation += "  (For App Queries)";
        }

        if (moreItem.equalsIgnoreCase("Contact")) //Contact Bin-Ovation
            mMoreItems.add(new MoreItem(contactBinOvation, R.drawable.ic_contact, new Intent(getActivity(), Contact.class).putExtra("contactType", "Bin-Ovation")));

        if (moreItem.equalsIgnoreCase("EnterTheDraw")) //EnterTheDraw
        {
            if (mCouncil != null && mCouncil.AllowDrawEntries == 1)
                mMoreItems.add(new MoreItem("Enter The Draw", R.drawable.prize_draw_icon, new Intent(getActivity(), EnterDraw.class)));
        }

        // forceCouncilPicker and finish=true travel with the intent; the click handler reads
        // finish and closes the host.
        if (moreItem.equalsIgnoreCase("ChangeCouncil")) //ChangeCouncil
            mMoreItems.add(new MoreItem("Change Council", R.drawable.ic_change_council, new Intent(getActivity(), ChooseCouncil.class).putExtra("forceCouncilPicker", true).putExtra("finish", true)));

        if (moreItem.equalsIgnoreCase("Accessibility")) //Accessibility
        {
            // The notice query runs on every rebuild, including each Notice-table change. A label
            // starting with "Accessibility" gets the accessibility icon, and any other label gets
            // the generic notice icon. Each entry passes the notice id to NoticeActivity.
            for (Notice notice : getNoticesForCouncil())
            {
                if (notice.Label.startsWith("Accessibility"))
                    mMoreItems.add(new MoreItem(notice.Label, R.drawable.ic_accessibility, new Intent(getActivity(), NoticeActivity.class).putExtra("noticeID", notice._id)));
                else
                    mMoreItems.add(new MoreItem(notice.Label, R.drawable.ic_notice, new Intent(getActivity(), NoticeActivity.class).putExtra("noticeID", notice._id)));
            }
        }


        if (moreItem.equalsIgnoreCase("PushNotifications")) //PushNotifications
        {
            mMoreItems.add(new MoreItem("Push Notifications", R.drawable.ic_notification, new Intent(getActivity(), NotificationInbox.class)));
        }

        // These three entries have a null intent and are handled by title in the click handler.
        if (moreItem.equalsIgnoreCase("NewsInfo")) //News/Info
        {
            mMoreItems.add(new MoreItem("News/Info", R.drawable.ic_news, null));
        }

        if (moreItem.equalsIgnoreCase("Collections")) //Collections
        {
            mMoreItems.add(new MoreItem("Collections", R.drawable.ic_calendar, null));
        }

        if (moreItem.equalsIgnoreCase("WhichBin")) //Which Bin?
        {
            mMoreItems.add(new MoreItem("Which Bin?", R.drawable.blue_wheelie_bin, null));
        }

        if (moreItem.equalsIgnoreCase("PriorityArticle")) //Priority article
        {
            // The two Priority Article tokens differ only in the order extra, passed as the
            // strings "0" and "1".
            mMoreItems.add(new MoreItem("Priority Article", R.drawable.priority_article, new Intent(getActivity(), PriorityArticle.class).putExtra("order", "0")));
        }
        if (moreItem.equalsIgnoreCase("PriorityArticle1")) //Priority article
        {
            mMoreItems.add(new MoreItem("Priority Article", R.drawable.priority_article, new Intent(getActivity(), PriorityArticle.class).putExtra("order", "1")));
        }

        if (moreItem.equalsIgnoreCase("RecyclingBookingURL")) //Recycling centre booking form
        {
            // The entry is added whatever RecyclingBookingURL holds; the URL goes to the in-app
            // web view unchanged.
            Intent intent_recycling_booking = new Intent(getActivity(), InternalWebview.class);
            intent_recycling_booking.putExtra("UrlToLoad", mCouncil.RecyclingBookingURL);
            intent_recycling_booking.putExtra("title", "Recycling Centre Booking Form");
            mMoreItems.add(new MoreItem("Recycling Centre Booking Form", R.drawable.recycling_centre, intent_recycling_booking));
        }

    }

    @Override
    public void Success()
    {
        // The answer can come after the More tab was left; then there is no grid to refresh.
        if (getActivity() == null)
            return;
        ((BinovationActivity) getContext()).resetCouncil();
        // The council is read again after resetCouncil, so the rebuild uses the host's refreshed
        // data.
        mCouncil = mainActivity.getCouncil();
        // notify is safe here because Success follows onResume, by which time onCreateView has
        // created the adapter.
        refreshMoreItems(true);
    }

    @Override
    public void onResume()
    {
        // Asks the host to update the app menu for the current council id, with this fragment as
        // the callback; the result arrives in Success or error.
        super.onResume();
        ((BinovationActivity) getContext()).updateAppMenu(mCouncil._id, this);
    }

    /**
     * On failure the grid keeps the entries it already has.
     */
    @Override
    public void error()
    {
        //Nothing
    }

    /**
     * One grid entry: its label, its icon resource, and the screen to open, where a null intent
     * means a bottom-tab switch.
     */
    class MoreItem
    {
        public final String title;
        public int imageResource;
        public Intent intent;

        public MoreItem(String title, int imageResource, Intent intent)
        {
            this.title = title;
            this.imageResource = imageResource;
            this.intent = intent;
        }
    }

    /**
     * Keeps its own reference to the list passed in, which is mMoreItems, and answers count and
     * item lookups from it; the resource ids passed to super are unused because getView inflates
     * its own row layout.
     */
    class MoreItemsAdapter extends ArrayAdapter<MoreItem>
    {
        private final Context context;
        private final List<MoreItem> moreItems;
        private final LayoutInflater inflater;

        public MoreItemsAdapter(Context context, int resource, int textViewResourceId, List<MoreItem> moreItems)
        {
            super(context, resource, textViewResourceId, moreItems);
            this.context = context;
            this.moreItems = moreItems;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * Cached in the row's tag so that recycled rows skip the findViewById lookups.
         */
        public class ViewHolder
        {
            public TextView titleView;
            public ImageView imageView;
        }

        @Override
        public int getCount()
        {
            return moreItems.size();
        }

        @Override
        public MoreItem getItem(int position)
        {
            return moreItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are just positions, so they change when the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            try
            {
                // A new row is inflated without a parent and gets a fresh holder; a recycled row
                // reuses the holder stored in its tag.
                if (convertView == null)
                {
                    convertView = inflater.inflate(R.layout.fragment_more_list_item, null);

                    holder = new ViewHolder();
                    holder.titleView = (TextView) convertView.findViewById(R.id.moreItemTitle);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.moreItemImage);

                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Both new and recycled rows are rebound here. Any exception during binding is
                // swallowed, and the row is returned as it stands.
                MoreItem item = moreItems.get(position);

                holder.titleView.setText(item.title);
                holder.imageView.setImageResource(item.imageResource);
            }
            catch (Exception e)
            {

            }

            return convertView;
        }
    }

    /**
     * Callback a host can implement to receive a Uri from this fragment; mListener holds it and is
     * cleared in onDetach.
     */
    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }
}
