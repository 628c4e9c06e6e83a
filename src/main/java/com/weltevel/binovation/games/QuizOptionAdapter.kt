/*
 * Shows each quiz entry from optionsList as a numbered row with one of two icons, chosen by
 * whether the entry's answer equals its isSelected value. Tapping a row stores its position and
 * redraws every row.
 */
package com.weltevel.binovation.games

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.weltevel.binovation.R
import com.weltevel.binovation.games.model.quiz.Datum

class QuizOptionAdapter(
    var context: Context,
    var optionsList: List<Datum>,

    ) : RecyclerView.Adapter<QuizOptionAdapter.SelectedMessageViewHolder>() {
    private val TAG = "Tag QuizOptionAdapter"
    /**
     * Starts at -1 and becomes the adapter position of the last tapped row.
     */
    var selectedPosition: Int? = -1


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedMessageViewHolder {

        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.adapter_option, parent, false)
        return SelectedMessageViewHolder(view)

    }

    override fun onBindViewHolder(messageViewHolder: SelectedMessageViewHolder, position: Int) {
        val item = optionsList[position]


        // Numbering is one-based, so position 0 shows "1. " followed by the entry's question.
        messageViewHolder.tvOptions!!.text = position.plus(1).toString() + ". " + item.question

        // The answer is compared with the same entry's isSelected value. Equal values show
        // ic_correct and any difference shows ic_wrong. Both branches set an icon, so a reused
        // holder never keeps the previous row's icon.
        if (optionsList[position].answer == item.isSelected) {
            messageViewHolder.radioImg!!.setImageResource(R.drawable.ic_correct)

        } else {
            messageViewHolder.radioImg!!.setImageResource(R.drawable.ic_wrong)

        }


        messageViewHolder.itemView.setOnClickListener {
            selectedPosition = position
            // This rebinds all rows, not just the tapped one.
            notifyDataSetChanged()

        }
    }

    override fun getItemCount() = optionsList.size

    inner class SelectedMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvOptions: TextView? = itemView.findViewById(R.id.tv_option)
        var radioImg: ImageView? = itemView.findViewById(R.id.iv_radio)
    }
}
