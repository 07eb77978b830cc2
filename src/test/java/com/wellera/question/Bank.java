package com.wellera.question;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wellera.App;
import com.wellera.bean.HomeSelectCourse;

import stubserver.StubServer;

/** The exam and course the question screens read from App, as the start-up leaves them. */
final class Bank {

    private Bank() {
    }

    static void selectExam(StubServer server, String categoryId) {
        JsonObject exam = server.find("exams", "categoryId", categoryId);
        App.getInstance().homeCourses = new Gson().fromJson(exam, HomeSelectCourse.class);
        App.getInstance().currentCourse = App.getInstance().homeCourses.getCourseList().get(0);
        App.getInstance().currentBuyedCategory = null;
    }
}
