/*
 * Keeps cached copies of two balances that live in the database: moneyAmount for the pooled total
 * and paidMoneyAmount for the paid part. Each method opens its own DataBaseManager and closes it
 * after its calls. The cached fields therefore only reflect the most recent read or write made
 * through this object.
 */
package com.bridelin.musicgen.MusicGenPkg;

import android.content.Context;

import com.bridelin.musicgen.DB.DataBaseManager;

public class Money {

    public int moneyAmount;
    public int paidMoneyAmount;

    public Money() {

    }

    public int getMoney() {
        return moneyAmount;
    }

    public void setMoney(int moneyAmount) {
        this.moneyAmount = moneyAmount;
    }


    public int getMoneyAmount(Context ctx) {
        DataBaseManager dbm= new DataBaseManager(ctx);
        moneyAmount=dbm.getMoneyAmount();
        dbm.CerrarDB();
        return  moneyAmount;
    }
    public int getPaidMoneyAmount(Context ctx) {
        DataBaseManager dbm= new DataBaseManager(ctx);
        moneyAmount=dbm.getMoneyAmount();
        dbm.CerrarDB();
        return  moneyAmount;
    }

    public void setMoneyAmount(Context ctx, int amount) {
        DataBaseManager dbm= new DataBaseManager(ctx);
        dbm.setMoneyAmount(amount);
        moneyAmount=amount;
        dbm.CerrarDB();
    }

    /**
     * Reads the current total over a separate connection first, then adds loops in the database
     * and in the cache. For example, a total of 10 with loops 3 leaves 13 in both.
     */
    public void increaseMoneyAmount(Context ctx, int loops) {

        moneyAmount=getMoneyAmount(ctx);
        DataBaseManager dbm= new DataBaseManager(ctx);
        dbm.increaseMoneyAmount(loops);
        moneyAmount+=loops;
        dbm.CerrarDB();
    }

    public void increasePaidMoneyAmount(Context ctx, int amount) {

        moneyAmount=getMoneyAmount(ctx);
        DataBaseManager dbm= new DataBaseManager(ctx);
        //ensure balance doesnt go below 0
        paidMoneyAmount=dbm.getPaidMoneyAmount();
        // Clamps the paid balance at 0. For example, paid 2 with amount -5 gives -3, so it is set
        // to 0 instead, while the pooled total below still changes by the full -5.
        if (paidMoneyAmount+amount >=0){
            dbm.increasePaidMoneyAmount(amount);
        }else{
            dbm.setPaidMoneyAmount(0);
        }

        //pooled money
        dbm.increaseMoneyAmount(amount);
        moneyAmount+=amount;
        dbm.CerrarDB();
    }

    /**
     * Any nonzero paid balance counts. The overload below instead compares with requiredAmount, so
     * 3 against a requirement of 3 is true.
     */
    public boolean isEnoughBalance(Context ctx){
        DataBaseManager dbm= new DataBaseManager(ctx);
        paidMoneyAmount=dbm.getPaidMoneyAmount();
        dbm.CerrarDB();
        return paidMoneyAmount!=0;
    }
    public boolean isEnoughBalance(Context ctx, int requiredAmount){
        DataBaseManager dbm= new DataBaseManager(ctx);
        paidMoneyAmount=dbm.getPaidMoneyAmount();
        dbm.CerrarDB();
        return paidMoneyAmount>=requiredAmount;
    }

}
