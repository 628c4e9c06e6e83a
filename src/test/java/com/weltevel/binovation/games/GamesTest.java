/*
 * Robolectric tests of the quiz and the drag-to-bin challenge. The quiz checks cover scoring and
 * result bands, the sounds played, how a recycled row binds, and a failed server request. The
 * bin-challenge checks cover wrong drops snapping back and two full levels. A @Before hook
 * registers every game sound with ShadowMediaPlayer and records each player created, so tests can
 * check which sounds started and that players are released. A `from` index marks the players made
 * after a given step. Drags are built as down, move and up touch events, with the main looper
 * advanced between them.
 */
package com.weltevel.binovation.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.weltevel.binovation.AppTest;
import com.weltevel.binovation.R;
import com.weltevel.binovation.games.helpers.ApiClient;
import com.weltevel.binovation.games.model.quiz.Datum;
import com.weltevel.binovation.games.model.quiz.QuizBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GamesTest extends AppTest {
    /**
     * Holds the shadow of every MediaPlayer created during a test, in creation order.
     * subList(from, size) isolates those made after a given point.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void sounds() {
        // Each raw sound is registered with a 60000 ms duration and no preparation delay, so the
        // shadow player can prepare and start it.
        for (int raw : new int[] {R.raw.level_completion, R.raw.next_level, R.raw.wrong, R.raw.correct, R.raw.answer_choose}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Every created player is captured here; the list is a field, so each test starts with an
        // empty one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * A tall screen lets all four question rows be laid out as RecyclerView children at once,
     * since getChildAt only sees rows that are laid out.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void quizScoresTheAnswersAndOffersAnotherGo() {
        chooseCouncil(2);
        GameIntro intro = Robolectric.buildActivity(GameIntro.class, new Intent(app, GameIntro.class)
                .putExtra("game", "quiz").putExtra("description", "Answer each question, then submit.")).setup().get();
        intro.findViewById(R.id.tv_play_now).performClick();
        // Players created before the quiz activity starts are left out of the release check at the
        // end.
        int from = players.size();
        ActivityController<QuizActivity> controller = Robolectric.buildActivity(QuizActivity.class, shadowOf(intro).getNextStartedActivity()).setup();
        QuizActivity quiz = controller.get();
        RecyclerView questions = quiz.findViewById(R.id.rv_ques_ans);
        // The questions load asynchronously, so the test waits for all four rows.
        waitUntil(() -> questions.getChildCount() == 4);
        List<Datum> data = quiz.getQuizBean().getData();
        for (int i = 0; i < 4; i++) {
            // The first question is answered wrongly, the other three rightly: 3 * 100 / 4 = 75.
            boolean yes = data.get(i).getAnswer().equals("1") != (i == 0);
            ((RadioGroup) questions.getChildAt(i).findViewById(R.id.rg_option)).getChildAt(yes ? 0 : 1).performClick();
        }
        // Submitting with three of four right gives 75, which falls in the 70–89 band.
        quiz.findViewById(R.id.btn_submit).performClick();

        // That band expects the good-recycler text, the panel colour and the completion sound
        // rather than the wrong sound.
        assertResult("75", quiz, 0, R.string.good_recycler, R.color.panel_background, true);
        // After submitting, the options list is expected to hold one row per question.
        assertEquals(4, ((RecyclerView) quiz.findViewById(R.id.rv_options)).getAdapter().getItemCount());
        quiz.findViewById(R.id.btn_play_again).performClick();
        assertEquals(QuizActivity.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
        // After destroy, every player the quiz created must be in END state, meaning it was
        // released.
        controller.pause().stop().destroy();
        assertTrue(players.subList(from, players.size()).stream().allMatch(p -> p.getState() == ShadowMediaPlayer.State.END));
    }

    /**
     * One holder is bound to row 0 and then to row 1, to show that a reused row carries no checked
     * state over from the question it showed before.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void aReusedQuestionRowShowsItsOwnQuestionsAnswer() {
        chooseCouncil(2);
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class).setup().get();
        RecyclerView questions = quiz.findViewById(R.id.rv_ques_ans);
        waitUntil(() -> questions.getChildCount() == 4);
        ((RadioGroup) questions.getChildAt(0).findViewById(R.id.rg_option)).getChildAt(0).performClick();
        QuizQuesAdapter adapter = (QuizQuesAdapter) questions.getAdapter();
        // A holder created directly, outside the RecyclerView's pool, can be rebound to any
        // position.
        QuizQuesAdapter.SelectedMessageViewHolder row = adapter.onCreateViewHolder(questions, 0);
        RadioGroup group = row.getRadioGrp();
        adapter.onBindViewHolder(row, 0);
        assertEquals(group.getChildAt(0).getId(), group.getCheckedRadioButtonId());
        adapter.onBindViewHolder(row, 1);
        // -1 is RadioGroup's no-selection id. Rebinding to the unanswered question must clear the
        // check left by question 0.
        assertEquals(-1, group.getCheckedRadioButtonId());
        // Binding must not write a selection into question 1's data either.
        assertNull(quiz.getQuizBean().getData().get(1).getIsSelected());
    }

    @Test
    public void aQuizRequestTheServerFailsShowsAMessage() throws Exception {
        // The interceptor answers every call with 503 and an empty body, without touching the
        // network.
        OkHttpClient failing = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(503).message("Service Unavailable")
                .body(ResponseBody.create(null, "")).build()).build();
        // The games API client is rebuilt on the failing OkHttpClient and installed for the quiz.
        useGamesClient(ApiClient.INSTANCE.client().newBuilder().client(failing).build());
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class).setup().get();
        // A hidden progress bar marks the end of the request, whether it failed or not.
        waitUntil(() -> quiz.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quizBandsMeetAtNinetyAndSeventy() {
        // Two pairs sit at each band edge. Integer percent gives 17*100/19 = 89 and 9*100/13 = 69.
        // Index i / 2 picks the band, so pairs 0–1 expect hero, 2–3 good recycler and 4–5 do
        // better. Only the first four, scoring 70 or more, expect the completion sound.
        int[][] scores = {{10, 10}, {9, 10}, {17, 19}, {7, 10}, {9, 13}, {0, 3}}; // 100 90 | 89 70 | 69 0
        int[] texts = {R.string.recyling_hero, R.string.good_recycler, R.string.do_better};
        int[] colours = {R.color.panel_background, R.color.panel_background, R.color.orange};
        for (int i = 0; i < scores.length; i++) {
            int from = players.size();
            // Each pass builds a fresh activity and waits for its own load to finish, so the
            // loaded quiz cannot replace the injected bean afterwards.
            QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class).setup().get();
            waitUntil(() -> quiz.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
            quiz.setQuizBean(answered(scores[i][0], scores[i][1]));
            quiz.findViewById(R.id.btn_submit).performClick();
            assertResult(Arrays.toString(scores[i]), quiz, from, texts[i / 2], colours[i / 2], i < 4);
        }
    }

    /**
     * The bean is parsed by Gson from JSON with `questions` entries, each with answer "1". The
     * first `right` entries are marked "1" and the rest "0", so answered(7, 10) scores 70.
     */
    private static QuizBean answered(int right, int questions) {
        StringBuilder json = new StringBuilder("{\"Data\":[");
        for (int i = 0; i < questions; i++) {
            json.append(i == 0 ? "" : ",").append("{\"question\":\"Q\",\"answer\":\"1\"}");
        }
        QuizBean bean = new Gson().fromJson(json + "]}", QuizBean.class);
        for (int i = 0; i < questions; i++) {
            bean.getData().get(i).setIsSelected(i < right ? "1" : "0");
        }
        // The count is not in the JSON, so it is set here to the number of questions.
        bean.setCount(questions);
        return bean;
    }

    /**
     * Checks the result text, its colour and which sound started. The score string labels each
     * failed assertion.
     */
    private void assertResult(String score, QuizActivity quiz, int from, int text, int colour, boolean clap) {
        TextView result = quiz.findViewById(R.id.tv_result);
        assertEquals(score, app.getString(text), result.getText().toString());
        assertEquals(score, app.getColor(colour), result.getCurrentTextColor());
        // When clap is true, the completion sound must have started and the wrong sound must not;
        // when clap is false, the reverse.
        assertEquals(score, clap, playing(from, R.raw.level_completion));
        assertEquals(score, !clap, playing(from, R.raw.wrong));
    }

    /**
     * True if any player created since `from` holds the given raw resource and is in STARTED
     * state.
     */
    private boolean playing(int from, int raw) {
        return players.subList(from, players.size()).stream()
                .anyMatch(p -> p.getSourceResId() == raw && p.getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void binChallengeTakesRightDropsSnapsBackWrongOnesAndRunsTwoLevels() {
        chooseCouncil(2);
        GameIntro intro = Robolectric.buildActivity(GameIntro.class, new Intent(app, GameIntro.class)
                .putExtra("game", "recycling").putExtra("description", "Drag each item onto the right bin.")).setup().get();
        intro.findViewById(R.id.tv_play_now).performClick();
        WhichBinGameActivity game = Robolectric.buildActivity(WhichBinGameActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        ViewGroup root = game.findViewById(R.id.view_root);
        // Council 2's bins, in order, that have game products (Black has none).
        List<String> colours = Arrays.asList("green", "blue", "brown");
        // The bins follow the order of the colours list, so colours.indexOf(tag) gives the index
        // of the matching bin.
        View[] bins = {game.findViewById(R.id.relative), game.findViewById(R.id.relative1), game.findViewById(R.id.relative2)};

        // Products get ids from 1001 upward, so the appearance of 1001 means the level's products
        // are on screen.
        waitUntil(() -> root.findViewById(1001) != null);
        View product = root.findViewById(1001);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) product.getLayoutParams();
        int left = params.leftMargin;
        int top = params.topMargin;
        // (index + 1) % 3 always picks a wrong bin. For example, a "brown" product (index 2) is
        // dropped on bins[0], the green one.
        drag(product, bins[(colours.indexOf(product.getTag()) + 1) % 3]);
        // A wrong drop must leave the product in the layout with its original margins.
        assertSame(root, product.getParent());
        assertEquals(left, params.leftMargin);
        assertEquals(top, params.topMargin);

        assertEquals("You have conquered level 1", playLevel(root, bins, colours));
        TextView play = ShadowDialog.getLatestDialog().findViewById(R.id.tv_play);
        // The level dialog's play button starts level 2, whose products again begin at id 1001.
        play.performClick();
        waitUntil(() -> root.findViewById(1001) != null);
        assertEquals("LEVEL 2", ((TextView) game.findViewById(R.id.tv_level)).getText().toString());
        assertEquals("You are a recycling hero.", playLevel(root, bins, colours));
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_play)).performClick();
        // The final dialog's play button restarts the game activity.
        assertEquals(WhichBinGameActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    /** Drops every product into its bin; returns the text of the dialog that ends the level. */
    private String playLevel(ViewGroup root, View[] bins, List<String> colours) {
        // The dialog shown before the level is remembered, so the check below proves that a new
        // one appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        // Each level is expected to have five products, with ids 1001 to 1005.
        for (int id = 1001; id <= 1005; id++) {
            View product = root.findViewById(id);
            drag(product, bins[colours.indexOf(product.getTag())]);
            // A right drop removes the product from the layout.
            assertNull(product.getParent());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != before && dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tv_game_result)).getText().toString();
    }

    /**
     * The product is pressed at its margins, moved to the target bin's centre, and released there.
     * The 100 ms idle lets work posted during the move run before the release.
     */
    private static void drag(View product, View bin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) product.getLayoutParams();
        touch(product, MotionEvent.ACTION_DOWN, params.leftMargin, params.topMargin);
        int x = bin.getLeft() + bin.getWidth() / 2;
        int y = bin.getTop() + bin.getHeight() / 2;
        touch(product, MotionEvent.ACTION_MOVE, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(product, MotionEvent.ACTION_UP, x, y);
        // The final idle runs what the drop posts, such as a removal or the dialog that ends the
        // level.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, int x, int y) {
        // Down time and event time are equal, and the event is recycled after dispatch because
        // obtain takes it from a pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
