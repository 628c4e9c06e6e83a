/*
 * Shows each question in quizBean.data as a numbered row with a radio group. Each bind restores
 * the checked button from the item's getIsSelected value. Later user changes are forwarded to
 * OnRadioChangeListener along with the row position. The adapter keeps no choice of its own, so a
 * rebound row shows whatever getIsSelected returns at that time.
 */
package com.weltevel.binovation.games

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.weltevel.binovation.R
import com.weltevel.binovation.games.model.quiz.QuizBean

class QuizQuesAdapter(
    var context: Context,
    var quizBean: QuizBean,
    var radioChangeListener : OnRadioChangeListener

    ) : RecyclerView.Adapter<QuizQuesAdapter.SelectedMessageViewHolder>() {
    private val TAG = "Tag QuizQuesAdapter"
    /**
     * Starts at -1 and is not changed anywhere in this adapter.
     */
    var row_index: Int = -1


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedMessageViewHolder {

        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.adapter_ques, parent, false)
        return SelectedMessageViewHolder(view)

    }

    override fun onBindViewHolder(messageViewHolder: SelectedMessageViewHolder, position: Int) {
        // Unlike getItemCount, data is read null-safely here, so the question line can still be
        // built when the list is missing.
        val item = quizBean.data?.get(position)


        messageViewHolder.tvOptions!!.text = position.plus(1).toString() + ". " + item?.question

        // A reused holder shows this question's stored choice, not the previous question's; the
        // listener is cleared first so restoring reports nothing.
        val options = messageViewHolder.radioGrp!!
        options.setOnCheckedChangeListener(null)
        options.clearCheck()
        // "1" checks the group's first child and "0" checks the second. Null or any other value
        // leaves the group cleared by the previous line.
        when (item?.getIsSelected()) {
            "1" -> options.check(options.getChildAt(0).id)
            "0" -> options.check(options.getChildAt(1).id)
        }
        // The lambda captures the position from this bind, so the listener is told which row the
        // group belonged to when it was bound.
        messageViewHolder.radioGrp!!.setOnCheckedChangeListener { group, checkedId ->
            Log.d(TAG, "==>$position")
            radioChangeListener.onRadioChange(group, checkedId, position)
        }


    }

    /**
     * Throws if quizBean.data is null, so the bean must carry a list before the adapter is
     * attached.
     */
    override fun getItemCount() =quizBean.data!!.size

    inner class SelectedMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvOptions: TextView? = itemView.findViewById(R.id.tv_question)
        var radioGrp: RadioGroup? = itemView.findViewById(R.id.rg_option)
    }

    /**
     * Called with the group, the newly checked button id and the row position.
     */
    interface OnRadioChangeListener{
        fun onRadioChange(radioGroup : RadioGroup,checkedId: Int, position: Int)
    }
}
