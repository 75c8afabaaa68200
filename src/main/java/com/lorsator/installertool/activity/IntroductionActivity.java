package com.lorsator.installertool.activity;

/** Introduction screen that WelcomeActivity names; nothing sets introShown, so it is never shown. */
public class IntroductionActivity extends BaseActivity {
}
