/*
 * Immutable holder of one text line displayed by TextItemAdapter.
 */
package com.lorsator.installertool.ecuModel.base;

public class TextItem {
        private String text;

        public TextItem(String text){
            this.text=text;
        }

        public String getText() {
            return text;
        }
    }
