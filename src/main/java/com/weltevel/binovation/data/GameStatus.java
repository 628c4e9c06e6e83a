/*
 * Holds a GameStatus row that Council.getGameStatus finds by CouncilID.
 */
package com.weltevel.binovation.data;

public class GameStatus {
    public  Long _id;
    public  long CouncilID;
    public  int bingame;
    public  int quizgame;
    public  String bincontent;
    public  String quizcontent;

}
