package com.android.cardlibrary.cards;

import android.content.Context;
import android.graphics.Color;

import com.android.cardlibrary.cards.models.ActionParser;
import com.android.cardlibrary.cards.models.BaseCardModel;
import com.android.cardlibrary.cards.models.Brand;
import com.android.cardlibrary.cards.models.Parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Builds a card from a parser filter whose regex matched an sms.
 * In the filter's texts (Htext, Btext, SHtext) and TTRBase, $n stands for the regex group n.
 * Each cta is the aid of an action parser; the action gets the groups as data and group 1 as value.
 */
public class CardJsonParser {

    private Parser.FiltersBean filter;
    private Matcher matcher;
    private Brand brand;
    private String sender;

    public CardJsonParser(Parser.FiltersBean filter, Matcher matcher, Brand brand, String sender) {
        this.filter = filter;
        this.matcher = matcher;
        this.brand = brand;
        this.sender = sender;
    }

    public BaseCardModel getParsedDataModel(Context context) {
        BaseCardModel model = new BaseCardModel();
        model.setCardEventTime(System.currentTimeMillis());
        model.setBrandId(brand.getBId());
        model.setBrandThemeColor(Color.parseColor(brand.getBgClr()));
        model.setLayoutXmlId(Integer.parseInt(filter.getXmlId()));
        model.setHeaderText(fillTexts(filter.getHtext()));
        model.setBodyText(fillTexts(filter.getBtext()));
        model.setSmallHeaderText(fillTexts(filter.getSHtext()));
        model.setTtl(filter.getTTL());

        ArrayList<String> ttrBaseValues = new ArrayList<>();
        if (filter.getTTRBase() != null) {
            for (String ttrBase : filter.getTTRBase()) {
                ttrBaseValues.add(fillGroups(ttrBase));
            }
        }
        model.setTtr(new BaseCardModel.Ttr(filter.getTTRInMin(), ttrBaseValues, filter.getTTR_DT()));

        ArrayList<String> groups = new ArrayList<>();
        for (int i = 1; i <= matcher.groupCount(); i++) {
            groups.add(matcher.group(i) != null ? matcher.group(i).trim() : "");
        }
        ArrayList<BaseCardModel.Action> actions = new ArrayList<>();
        if (filter.getCta() != null) {
            for (String actionId : filter.getCta()) {
                ActionParser actionParser = CardJsonUtil.actionParserMap.get(actionId);
                if (actionParser == null) {
                    continue;
                }
                BaseCardModel.Action action = new BaseCardModel.Action();
                action.setId(actions.size());
                action.setActionId(actionId);
                action.setActionParser(actionParser);
                action.setVisible(actionParser.getIsVisible());
                action.setAction(actionParser.getText());
                action.setType(actionParser.getIdentifier());
                action.setBrandId(brand.getBId());
                action.setData(new ArrayList<>(groups));
                action.setValue(groups.isEmpty() ? sender : groups.get(0));
                actions.add(action);
            }
        }
        model.setActions(actions);
        return model;
    }

    private ArrayList<StringBuilder> fillTexts(List<String> texts) {
        ArrayList<StringBuilder> filled = new ArrayList<>();
        if (texts != null) {
            for (String text : texts) {
                filled.add(new StringBuilder(fillGroups(text)));
            }
        }
        return filled;
    }

    // replaces $n by group n, highest numbers first so that $1 doesn't eat into $10
    private String fillGroups(String text) {
        for (int i = matcher.groupCount(); i >= 1; i--) {
            String group = matcher.group(i);
            text = text.replace("$" + i, group != null ? group.trim() : "");
        }
        return text;
    }
}
