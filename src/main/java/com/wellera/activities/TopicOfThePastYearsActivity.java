package com.wellera.activities;

/** 模拟测试 (module 5) and 历年真题 (11): the course's chapters, each opening the module's practice. */
public class TopicOfThePastYearsActivity extends UnitListActivity {
}
