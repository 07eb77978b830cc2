package com.wellera.bean;

public class QuestionNew {
}
