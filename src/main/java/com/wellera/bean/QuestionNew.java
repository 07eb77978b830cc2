/*
 * Models one question of a paper, which may hold sub-questions of the same type, together with its
 * answer data and view flags. Option texts and option ids arrive as JSON array strings and are
 * stored as parallel arrays, so position i pairs option[i] with optionIDs[i]. isRight compares the
 * user's answer with the right one as sets of comma-separated ids, while getAnswerTxt and
 * getUserAnswerTxt map ids to letters by their position in optionIDs. The letter forms stay empty
 * until setOptionIDs has been called with parsable JSON.
 */
package com.wellera.bean;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.List;

/**
 * One question of a paper. The paper list (TestPaperNew.parse) gives qid, parentqid, struct,
 * useranswer, answer and subquestionlist; /question/loadQuestion fills the rest. answer and
 * useranswer hold option ids (several joined by ",") or, for fill-in and written questions, the
 * text itself.
 */
public class QuestionNew implements Serializable {

    private String qid;
    private String parentqid;
    /**
     * Primitive ints, so struct and enginemode read 0 until set.
     */
    private int struct;
    private int enginemode;
    private String useranswer;
    private String answer;
    /**
     * Holds QuestionNew entries, so a question and its sub-questions form a tree of the same type.
     */
    private List<QuestionNew> subquestionlist;

    /**
     * These four start false or 0 and change only through their setters.
     */
    private boolean hasLoadDetail;
    private int curSubQuestionIndex;
    private boolean showAnswer;
    private boolean lookParsing;

    private String collectstate;
    private double fenzhi;
    private String notecontent;
    private String quetypename;
    private String statistics;
    private String lastposition;
    private String vid;
    private String videocode;
    private String zhishidian;
    private String knowcontent;

    private String title;
    private String unitId;
    private String qGuid;
    private String stem;
    private String extent;
    private String thisType;
    private String pageCode;
    private String explanation;
    /**
     * Stored as arrays parsed from JSON text; either may be null when the text does not parse.
     */
    private String[] option;
    private String[] optionIDs;
    private String optionList;

    public String getQid() {
        return qid;
    }

    public String getParentqid() {
        return parentqid;
    }

    public int getStruct() {
        return struct;
    }

    public void setStruct(int struct) {
        this.struct = struct;
    }

    public int getEnginemode() {
        return enginemode;
    }

    public void setEnginemode(int enginemode) {
        this.enginemode = enginemode;
    }

    public String getUseranswer() {
        return useranswer;
    }

    public void setUseranswer(String useranswer) {
        this.useranswer = useranswer;
    }

    public String getAnswer() {
        return answer;
    }

    public List<QuestionNew> getSubquestionList() {
        return subquestionlist;
    }

    public boolean isHasLoadDetail() {
        return hasLoadDetail;
    }

    public void setHasLoadDetail(boolean hasLoadDetail) {
        this.hasLoadDetail = hasLoadDetail;
    }

    public int getCurSubQuestionIndex() {
        return curSubQuestionIndex;
    }

    public void setCurSubQuestionIndex(int curSubQuestionIndex) {
        this.curSubQuestionIndex = curSubQuestionIndex;
    }

    public void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }

    public boolean isLookParsing() {
        return lookParsing;
    }

    public void setLookParsing(boolean lookParsing) {
        this.lookParsing = lookParsing;
    }

    public void setCollectstate(String collectstate) {
        this.collectstate = collectstate;
    }

    public void setFenzhi(double fenzhi) {
        this.fenzhi = fenzhi;
    }

    public void setNotecontent(String notecontent) {
        this.notecontent = notecontent;
    }

    public String getQuetypename() {
        return quetypename;
    }

    public void setQuetypename(String quetypename) {
        this.quetypename = quetypename;
    }

    public String getStatistics() {
        return statistics;
    }

    public void setStatistics(String statistics) {
        this.statistics = statistics;
    }

    public void setLastposition(String lastposition) {
        this.lastposition = lastposition;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setVideocode(String videocode) {
        this.videocode = videocode;
    }

    public String getZhishidian() {
        return zhishidian;
    }

    public void setZhishidian(String zhishidian) {
        this.zhishidian = zhishidian;
    }

    public void setKnowcontent(String knowcontent) {
        this.knowcontent = knowcontent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setqGuid(String qGuid) {
        this.qGuid = qGuid;
    }

    public String getStem() {
        return stem;
    }

    public void setStem(String stem) {
        this.stem = stem;
    }

    public void setExtent(String extent) {
        this.extent = extent;
    }

    public void setThisType(String thisType) {
        this.thisType = thisType;
    }

    public void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String[] getOption() {
        return option;
    }

    /**
     * The content's Option value: a JSON array of the option texts.
     */
    public void setOption(String option) {
        // Any parse failure leaves option null rather than throwing.
        this.option = toArray(option);
    }

    public String[] getOptionIDs() {
        return optionIDs;
    }

    /**
     * The content's OptionID value: a JSON array of the option ids, in the order of the options.
     */
    public void setOptionIDs(String optionIDs) {
        // optionIDs drives toLetters, so a null here makes both letter getters return an empty
        // string.
        this.optionIDs = toArray(optionIDs);
    }

    public void setOptionList(String optionList) {
        this.optionList = optionList;
    }

    /**
     * "0" not answered yet, "1" the user's answer equals the right one, "2" it does not. Several
     * option ids compare in any order.
     */
    public String isRight() {
        // A null, empty or all-whitespace answer counts as not answered before any comparison.
        if (useranswer == null || useranswer.trim().isEmpty()) {
            return "0";
        }
        // Both sides are split on commas, trimmed and sorted, so "c2, a1" and "a1,c2" both become
        // "a1,c2" and give "1"; a repeated id such as "a1,a1" against "a1" gives "2", and a null
        // right answer always gives "2".
        if (answer != null && sorted(useranswer).equals(sorted(answer))) {
            return "1";
        }
        return "2";
    }

    /**
     * Letters of the right option(s), e.g. "A" or "AC".
     */
    public String getAnswerTxt() {
        return toLetters(answer);
    }

    /**
     * Letters of the option(s) the user chose.
     */
    public String getUserAnswerTxt() {
        return toLetters(useranswer);
    }

    private String toLetters(String ids) {
        if (ids == null || optionIDs == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Options are the outer loop, so letters come out in option order whatever the order of
        // ids: with optionIDs {x, y, z}, ids "z,x" give "AC". Ids not in optionIDs add nothing,
        // and a repeated id adds its letter twice.
        for (int i = 0; i < optionIDs.length; i++) {
            for (String id : ids.split(",")) {
                if (id.trim().equals(optionIDs[i])) {
                    // Position i maps to the letter 'A' + i, so the third option gives 'C'.
                    sb.append((char) ('A' + i));
                }
            }
        }
        return sb.toString();
    }

    private static String sorted(String ids) {
        // String.split drops trailing empty strings, so "a1," sorts as just "a1"; pieces compare
        // as plain strings, case included.
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        java.util.Arrays.sort(parts);
        return String.join(",", parts);
    }

    private static String[] toArray(String json) {
        try {
            // A null or malformed string throws inside this try and falls to the null return;
            // optString gives each element as text.
            JSONArray array = new JSONArray(json);
            String[] result = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                result[i] = array.optString(i);
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
