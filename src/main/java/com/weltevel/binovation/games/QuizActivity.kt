/*
 * Runs a recycling quiz for the council whose ID is stored in shared preferences. It fetches the
 * questions over Retrofit and shows them through QuizQuesAdapter. Each choice comes back through
 * onRadioChange and is written into the matching Datum. Submitting then shows the answers through
 * QuizOptionAdapter and a score band with a sound and a GIF. quizBean is the shared state: the
 * network callback fills it, radio changes mutate it and its count, and submit reads it. The calls
 * run in order onCreate, customActionBar, initialze and then getQuizList.
 */
package com.weltevel.binovation.games

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.weltevel.binovation.R
import com.weltevel.binovation.activities.BinovationActivity
import com.weltevel.binovation.games.helpers.ApiClient
import com.weltevel.binovation.games.helpers.ApiInterface
import com.weltevel.binovation.games.model.quiz.Datum
import com.weltevel.binovation.games.model.quiz.QuizBean
import com.google.gson.Gson

import java.util.HashMap

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuizActivity : BinovationActivity(), View.OnClickListener, QuizQuesAdapter.OnRadioChangeListener {
    private val TAG = "Tag QuizActivity"
    var quizBean: QuizBean? = null
    var optionsRecyleView: RecyclerView? = null
    private var progress: ProgressBar? = null
    var quesLay: LinearLayout? = null
    var submitBtn: Button? = null
    var resultTxt: TextView? = null
    var quesRecyleView: RecyclerView? = null
    var correctAnswer: String? = null
    /**
     * Running total of correct answers. It starts at 0 and is only added to in calculateScore,
     * which runs once per activity instance because the submit button is hidden first.
     */
    var correctAnswerCount: Int? = 0
    var playAgainBtn: Button? = null
    var resultImg: ImageView? = null
    var resultLayout: LinearLayout? = null
    private var clapSound: MediaPlayer? = null
    private var betterLuckSound: MediaPlayer? = null
    private var answerSelectedSound: MediaPlayer? = null
    var resultTitle: TextView? = null
    var optionRadioGroup: RadioGroup? = null
    /**
     * Holds this activity so it can be handed to QuizQuesAdapter as the callback for option
     * changes.
     */
    var radioChangeListener: QuizQuesAdapter.OnRadioChangeListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.quiz_game)
        radioChangeListener = this

        if (supportActionBar != null) {
            supportActionBar!!.hide()
        }
        customActionBar()
        initialze()
    }

    private fun setResultAdapter(data: List<Datum>) {
        // Hiding submit before scoring keeps a second press from adding the same answers to
        // correctAnswerCount again.
        submitBtn!!.visibility = View.GONE
        optionsRecyleView!!.layoutManager = LinearLayoutManager(this)
        val adapter = QuizOptionAdapter(this, data)
        optionsRecyleView!!.adapter = adapter
        calculateScore(data)
    }

    private fun setQuestionAdapter(data: QuizBean) {
        quesRecyleView!!.layoutManager = LinearLayoutManager(this)
        // The adapter receives the whole bean and reports each option change back to onRadioChange
        // with the question position.
        val adapter = QuizQuesAdapter(this, data,radioChangeListener!!)
        quesRecyleView!!.adapter = adapter
    }

    private fun initialze() {
        resultTxt = findViewById(R.id.tv_result)
        resultImg = findViewById(R.id.result_img)
        resultLayout = findViewById(R.id.rl_result)
        progress = findViewById(R.id.progress_bar)
        // The spinner stays visible until either network callback hides it.
        progress!!.setVisibility(View.VISIBLE)
        quesLay = findViewById(R.id.ll_ques)
        submitBtn = findViewById(R.id.btn_submit)
        submitBtn!!.setOnClickListener(this)
        optionsRecyleView = findViewById(R.id.rv_options)
        resultTitle = findViewById(R.id.tv_result_title)
        quesRecyleView = findViewById(R.id.rv_ques_ans)
        playAgainBtn = findViewById(R.id.btn_play_again)
        playAgainBtn!!.setOnClickListener(this)
        resultTxt!!.visibility = View.GONE
        resultLayout!!.visibility = View.GONE
        resultImg!!.visibility = View.GONE
        resultTitle!!.visibility = View.GONE
        // These players are stopped by the action-bar buttons and released in onDestroy.
        clapSound = MediaPlayer.create(this, R.raw.level_completion)
        betterLuckSound = MediaPlayer.create(this, R.raw.wrong)
        answerSelectedSound = MediaPlayer.create(this, R.raw.answer_choose)

        getQuizList()

    }

    /**
     * Scores the answers and picks one of three result bands, each with its own text, colour,
     * sound and GIF.
     */
    private fun calculateScore(data: List<Datum>) {

        for(i in 0..data.size-1){
            // Both values are strings: the stored answer is compared with the "1" or "0" recorded
            // in onRadioChange. An unanswered item stays null and does not match a non-null
            // answer.
            if(data[i].getAnswer() == data[i].getIsSelected())
            {
                correctAnswerCount = correctAnswerCount!! + 1
            }

        }
        // Percentage of correctly answered questions
        val marks = correctAnswerCount!!*100/data.size
        resultLayout!!.visibility = View.VISIBLE
        resultTxt!!.visibility = View.VISIBLE
        resultImg!!.visibility = View.VISIBLE
        // The three ranges, 90 and above, 70 to 89 and 69 and below, cover every integer, so
        // exactly one branch runs. For example, 77 falls in the middle band.
        if(marks>=90){

            resultTxt!!.setText(this.getString(R.string.recyling_hero))
            resultTxt!!.setTextColor(ContextCompat.getColor(this,R.color.panel_background))
            clapSound!!.start()
            Glide.with(this).asGif().load(R.raw.congratulations)
                .into(resultImg!!);
        }
        else if(marks in 70..89){
            resultTxt!!.setText(this.getString(R.string.good_recycler))
            resultTxt!!.setTextColor(ContextCompat.getColor(this,R.color.panel_background))
            clapSound!!.start()
            Glide.with(this).asGif().load(R.raw.congratulations)
                .into(resultImg!!);
        }
        else if(marks <=69){

            resultTxt!!.setText(this.getString(R.string.do_better))
            resultTxt!!.setTextColor(ContextCompat.getColor(this,R.color.orange))
            betterLuckSound!!.start()
            Glide.with(this).asGif().load(R.raw.do_better)
                .into(resultImg!!);
        }
    }

     fun getQuizList(){
        // Builds the Retrofit service for this request. The callbacks arrive on the main thread,
        // so the views can be touched directly.
        val apiInterface = ApiClient.client().create(ApiInterface::class.java)
        val sharedPreferences: SharedPreferences = getSharedPreferences(
            "com.weltevel.binovation.PREFERENCES",
            Context.MODE_PRIVATE
        )
        var map = HashMap<String, String>()
        // If no council has been saved, the ID defaults to 0 and is sent as "0".
        map["CouncilID"] = sharedPreferences
            .getLong("CouncilID",0).toString()
        apiInterface.getQuizList(map).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                progress!!.setVisibility(View.GONE)
                // The body stream can be read only once, so its text is kept in data for Gson.
                val data = response.body()?.string()

                val gson = Gson()
                quizBean = gson.fromJson(data, QuizBean::class.java)
                // A response that is not a success has no body, so there is no quiz to show.
                if (quizBean == null) {
                    Toast.makeText(applicationContext, "Something went wrong", Toast.LENGTH_LONG).show()
                    return
                }
                // Questions are shown only when the list is non-empty. An empty list hides submit,
                // so scoring never runs on zero questions.
                if (!quizBean!!.getData().isEmpty())
                {
                    submitBtn!!.setVisibility(View.VISIBLE)
                    println(quizBean!!.getStatus())
                    // Stores the first question's answer. Scoring reads each item's own answer
                    // instead.
                    correctAnswer = quizBean!!.getData()[0].getAnswer()
                    Log.d(TAG,"data==>"+ quizBean!!.getData())
                    setQuestionAdapter(quizBean!!)

                }
                else{
                    // An empty list is treated as having no quiz for this council.
                    submitBtn!!.setVisibility(View.GONE)
                    Toast.makeText(applicationContext,"Please switch to different council", Toast.LENGTH_LONG).show()
               }
            }

            override fun onFailure(
                call: Call<ResponseBody>,
                t: Throwable
            ) {
                println(t.printStackTrace())
                progress!!.setVisibility(View.GONE)
                Toast.makeText(applicationContext, "Something went wrong", Toast.LENGTH_LONG).show()
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        clapSound?.release()
        betterLuckSound?.release()
        answerSelectedSound?.release()
    }

    override fun onClick(v: View?){
        // Only the two buttons registered in initialze reach this handler.
        when(v!!.id){

            R.id.btn_play_again -> {
                // Starting a fresh instance and finishing this one resets the bean, the count and
                // the score.
                startActivity(Intent(this, QuizActivity::class.java))
                finish()
            }
            R.id.btn_submit -> {

                // The count goes up once per answered question in onRadioChange, so equality means
                // every question has a choice. For example, 5 answered out of 5 proceeds, while 4
                // out of 5 shows the toast.
                if(quizBean!!.getCount()==quizBean!!.getData().size)
                {
                    quesLay!!.visibility = View.GONE
                    optionsRecyleView!!.visibility = View.VISIBLE
                    resultTitle!!.visibility = View.VISIBLE
                    quesRecyleView!!.visibility = View.GONE
                    val data = quizBean!!.getData()
                    // Passes the same list that onRadioChange updated, so scoring sees the
                    // recorded choices.
                    setResultAdapter(data)
                }
                else{
                    Toast.makeText(this,"Please complete your quiz", Toast.LENGTH_LONG).show()
                }

            }

        }
    }

    override fun onRadioChange(radioGroup: RadioGroup, checkedId: Int, pos: Int) {
        Log.d(TAG,"checkedRadioButtonId"+radioGroup!!.getCheckedRadioButtonId())
        // A value of -1 means no button in the group is checked, so nothing is recorded.
        if(radioGroup!!.getCheckedRadioButtonId() != -1) {
            val radioButton: View = radioGroup.findViewById(radioGroup!!.getCheckedRadioButtonId())
            // The choice is identified by the button's position among the group's children, not by
            // its view ID.
            val idx: Int = radioGroup.indexOfChild(radioButton)

            // Only a question's first selection raises the count. Changing an answer later keeps
            // the count equal to the number of questions answered.
            if(quizBean!!.getData()[pos].getIsSelected()==null)
                quizBean!!.setCount(quizBean!!.getCount() + 1)
            // The first option is stored as "1", any other option as "0"
            if(idx==0)
             quizBean!!.getData()[pos].setIsSelected("1")
            else
                quizBean!!.getData()[pos].setIsSelected("0")

            answerSelectedSound!!.start()
        }

    }

    private var backButton: ImageView? = null
    private var homeButton: ImageView? = null
    private var title: TextView? = null

    private var linearSearchView: LinearLayout? = null
    private var customActionbar: LinearLayout? = null

    /**
     * Sets up the custom toolbar. The back and home buttons do the same thing: they stop the
     * result sounds, then go back.
     */
    fun customActionBar(){

        backButton = findViewById(R.id.backButton);
        homeButton = findViewById(R.id.homeButton);
        title = findViewById(R.id.title)

        linearSearchView = findViewById(R.id.linearSearchView)
        customActionbar = findViewById(R.id.customActionbar)

        backButton!!.setOnClickListener {
            // The players are created in initialze, which runs after this method. By the time a
            // click happens, they already exist.
            clapSound!!.stop()
            betterLuckSound!!.stop()
            onBackPressed()
        }
        homeButton!!.setOnClickListener {
            clapSound!!.stop()
            betterLuckSound!!.stop()
            onBackPressed()
        }

        customActionbar!!.visibility = View.VISIBLE
        backButton!!.visibility = View.VISIBLE
        homeButton!!.visibility = View.VISIBLE

        title!!.text= getString(R.string.recyling_quiz)
        // The search area in this toolbar is hidden on the quiz screen.
        linearSearchView!!.visibility  = View.GONE

    }
}
