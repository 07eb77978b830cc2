/*
 * Maps display strings to drawable resource ids: getCategoryIcon maps a category title and
 * getBankIcon maps a bank code. Both use a string switch with a default, so unknown input still
 * gets an icon. A null argument makes the switch throw NullPointerException rather than reach the
 * default.
 */
package com.wellera.utils;

import com.wellera.R;

public class IconResolver {

    /**
     * Matching is exact and case-sensitive on the whole title, so a title with a trailing space
     * falls to the default.
     */
    public static int getCategoryIcon(String categoryTitle){
        int imgId;
        switch (categoryTitle) {
            case "高频考点串讲":
                imgId = R.mipmap.high_frequency_test_point_series;
                break;
            case "真题回顾":
                imgId = R.mipmap.bo_review;
                break;
            case "预习进阶":
                imgId = R.mipmap.preview_the_advanced;
                break;
            case "考前绝密预测":
                imgId = R.mipmap.secret_training_before;
                break;
            // This case returns the same image as the one above it, as do the two
            // teaching-material titles further down that share the_teaching_material_study.
            case "考前密训":
                imgId = R.mipmap.secret_training_before;
                break;
            case "重难点串讲":
                imgId = R.mipmap.heavy_and_difficult;
                break;
            case "答题技巧":
                imgId = R.mipmap.problem_solving_skills;
                break;
            case "教材精讲":
                imgId = R.mipmap.the_teaching_material_study;
                break;
            case "教材研读":
                imgId = R.mipmap.the_teaching_material_study;
                break;
            case "强化提分":
                imgId = R.mipmap.strengthening_mentioned_points;
                break;
            case "模块串讲":
                imgId = R.mipmap.module_construe_positively;
                break;
            case "画书&速记":
                imgId = R.mipmap.picture_book_of_shorthand;
                break;
            case "专题扫雷":
                imgId = R.mipmap.special_mine;
                break;
            case "经典题解":
                imgId = R.mipmap.classic_interpretation;
                break;
            case "终极点评":
                imgId = R.mipmap.ultimate_review;
                break;
            case "真题精讲":
                imgId = R.mipmap.true_questions;
                break;
            case "模考押题":
                imgId = R.mipmap.module_yati;
                break;
            case "终极模考":
                imgId = R.mipmap.the_ultimate_model_test;
                break;
            case "试卷超级金讲":
                imgId = R.mipmap.the_paper_is_super_gold;
                break;
            case "扫雷强化":
                imgId = R.mipmap.mine_to_strengthen;
                break;
            // Unknown titles get module_construe_positively, the same icon one of the cases above
            // returns, so the result alone cannot tell that title from an unknown one.
            default:
                imgId = R.mipmap.module_construe_positively;
        }
        return imgId;
    }

    /**
     * Codes are upper-case bank abbreviations compared exactly, so "boc" in lower case does not
     * match BOC and gets the default.
     */
    public static int getBankIcon(String bankType){
        int imgId;
        switch (bankType) {
            case "BOC":
                imgId = R.mipmap.play_bank_of_china;
                break;
            case "ABC":
                imgId = R.mipmap.play_agricultural_bank_of_china;
                break;
            case "PSBC":
                imgId = R.mipmap.play_postal_bank;
                break;
            case "CNCB":
                imgId = R.mipmap.play_china_citic_bank;
                break;
            case "CEB":
                imgId = R.mipmap.play_china_everbright_bank;
                break;
            case "HXB":
                imgId = R.mipmap.play_hua_xia_bank;
                break;
            case "CMBC":
                imgId = R.mipmap.play_china_minsheng_banking_corp;
                break;
            case "SPDB":
                imgId = R.mipmap.play_shanghai_pudong_development_bank;
                break;
            case "PAB":
                imgId = R.mipmap.play_ping_an_bank;
                break;
            case "BCCB":
                imgId = R.mipmap.play_bank_of_beijing;
                break;
            case "BRCB":
                imgId = R.mipmap.play_beijing_rural_commercial_bank;
                break;
            case "NBCB":
                imgId = R.mipmap.play_bank_of_ningbo;
                break;
            case "GRCB":
                imgId = R.mipmap.play_guangzhou_rural_commercial_bank;
                break;
            case "BOS":
                imgId = R.mipmap.play_bank_of_shanghai;
                break;
            case "BOJS":
                imgId = R.mipmap.play_bank_of_jiangsu;
                break;
                // Any unlisted code, including the empty string, gets play_china_merchants_bank,
                // which none of the cases above return.
                default:
                    imgId = R.mipmap.play_china_merchants_bank;
                    break;
        }
        return imgId;
    }

}
