package com.wellera.activities;

/** 考点练习 (module 17) and 智能刷题 (31): the course's chapters, each opening the module's practice. */
public class ExaminationPointExercisesActivity extends UnitListActivity {
}
