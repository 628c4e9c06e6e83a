/*
 * Holds one process-wide TransactionCupboard, created when the class loads. setCupboard swaps it,
 * and getInstance and cupboard both return the current one.
 */
package com.weltevel.binovation.transactioncupboard;

public class TransactionCupboardFactory {

    private static TransactionCupboard INSTANCE = new TransactionCupboard();

    public static void setCupboard(TransactionCupboard cupboard){
        INSTANCE = cupboard;
    }

    public static TransactionCupboard getInstance() {
        return INSTANCE;
    }

    public static TransactionCupboard cupboard(){
        return getInstance();
    }
}
