/*
 * Running wallet totals: clean resets the sums, the add methods accumulate per-source amounts into
 * them, and the setters overwrite values outright. amoutTotal, incomeYD and incomeJJ have no add
 * method, so they change only through their setters.
 */
package com.prinebex.wealth.bean.vo;

public class WalletItem {
    private double amoutTotal;//总资产
    private double amoutHQ;//活期本金
    private double amoutDQ;//定期本金
    private double amoutJJ;//基金本金
    private double incomeYD;//收益-昨日收益
    private double incomeHQ;//收益-累计活期收益
    private double incomeJJ;//收益-基金收益
    private double amoutYH;
    private String msg;

    /**
     * Sets amoutTotal, amoutHQ, amoutDQ, amoutJJ, amoutYH, incomeYD and incomeHQ to 0 and msg to
     * null, so a following series of add calls starts from zero.
     */
    public void clean() {
        amoutTotal = 0;
        amoutHQ = 0;
        amoutDQ = 0;
        amoutJJ = 0;
        incomeYD = 0;
        incomeHQ = 0;
        amoutYH = 0;
        msg = null;
    }

    /**
     * Adds to the current sum rather than replacing it: after clean, addAmoutHQ(100.5) then
     * addAmoutHQ(50) leaves amoutHQ at 150.5.
     */
    public void addAmoutHQ(double amoutHQ) {
        this.amoutHQ += amoutHQ;
    }

    public void addAmoutDQ(double amoutDQ) {
        this.amoutDQ += amoutDQ;
    }

    public void addAmoutJJ(double amoutJJ) {
        this.amoutJJ += amoutJJ;
    }

    public void addAmoutYH(double amoutYH) {
        this.amoutYH += amoutYH;
    }

    public void addIncomeHQ(double incomeHQ) {
        this.incomeHQ += incomeHQ;
    }

    /**
     * amoutTotal is not computed from the parts; it is whatever setAmoutTotal last stored, or 0
     * after clean.
     */
    public double getAmoutTotal() {
        return amoutTotal;
    }

    public void setAmoutTotal(double amoutTotal) {
        this.amoutTotal = amoutTotal;
    }

    public double getAmoutHQ() {
        return amoutHQ;
    }

    public void setAmoutHQ(double amoutHQ) {
        this.amoutHQ = amoutHQ;
    }

    public double getAmoutDQ() {
        return amoutDQ;
    }

    public void setAmoutDQ(double amoutDQ) {
        this.amoutDQ = amoutDQ;
    }

    public double getAmoutJJ() {
        return amoutJJ;
    }

    public void setAmoutJJ(double amoutJJ) {
        this.amoutJJ = amoutJJ;
    }

    public double getIncomeYD() {
        return incomeYD;
    }

    public void setIncomeYD(double incomeYD) {
        this.incomeYD = incomeYD;
    }

    public double getIncomeHQ() {
        return incomeHQ;
    }

    public void setIncomeHQ(double incomeHQ) {
        this.incomeHQ = incomeHQ;
    }

    public double getIncomeJJ() {
        return incomeJJ;
    }

    public void setIncomeJJ(double incomeJJ) {
        this.incomeJJ = incomeJJ;
    }

    public double getAmoutYH() {
        return amoutYH;
    }

    public void setAmoutYH(double amoutYH) {
        this.amoutYH = amoutYH;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
