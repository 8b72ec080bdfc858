/*
 * Gson model of the recommended-goods response: code, msg and a page of ListDTO goods. Each entry
 * carries a price range, stock, flags and nested brand, category and place records.
 * ShoppingFragment turns each ListDTO into one ShoppingBottomBView and treats a null data or list
 * as no goods. Primitive fields here fall back to 0 or false when a key is missing, unlike the
 * boxed Integers of ShopListData.
 */
package com.elsalix.babymo.app.android.module.shopping.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShopNiceData {
    public int code;
    public String msg;
    public DataDTO data;

    public static class DataDTO {
        public int total;
        public int page;
        public int pageSize;
        public List<ListDTO> list;

        public static class ListDTO {
            /**
             * The server sends ID, CreatedAt and UpdatedAt capitalised, so the mapping must be
             * explicit. Without it, Gson would leave these fields at 0 or null.
             */
            @SerializedName("ID")
            public int iD;
            @SerializedName("CreatedAt")
            public String createdAt;
            @SerializedName("UpdatedAt")
            public String updatedAt;
            public String name;
            public String keyword;
            public int cateId;
            public int brandId;
            public int placeId;
            public String unit;
            public String image;
            public String couponDesc;
            public boolean isPostage;
            public int postage;
            public double otPrice;
            public double priceMin; //最小价格
            public double priceMax; //最大价格
            public int tempId;
            public int sales;
            public int stock;
            public boolean specType;
            public String details;
            public String intro; //简介
            public boolean isNew;
            public boolean isHot;
            public boolean isShow;
            /**
             * Declared as Object, so Gson stores whatever JSON type arrives, such as a Double for
             * a number or a String for text. Readers must check the type before use.
             */
            public Object browse; //浏览量
            public BrandDTO brand;
            public CateDTO cate;
            /**
             * Wildcard list, so Gson fills it with its own generic types: maps for objects and
             * Doubles for numbers.
             */
            public List<?> specs; //商品规格
            public String json;
            //是否收藏
            public boolean isCollect;

            public Object sort; //排序
            public PlaceDTO place;
            public List<String> sliderImage; //轮播图

            public static class BrandDTO {
                @SerializedName("ID")
                public int iD;
                public String name;
                public Object status;
                @SerializedName("CreatedAt")
                public String createdAt;
                @SerializedName("UpdatedAt")
                public String updatedAt;
            }

            public static class CateDTO {
                @SerializedName("ID")
                public int iD;
                public String cateName;
                public Object children;
                public String iconfont;
                public String pic;
                public int pid;
                public int sort;
                public boolean isShow;
                @SerializedName("CreatedAt")
                public String createdAt;
                @SerializedName("UpdatedAt")
                public String updatedAt;
            }

            public static class PlaceDTO {
                @SerializedName("ID")
                public int iD;
                public String name;
                public Object status;
                @SerializedName("CreatedAt")
                public String createdAt;
                @SerializedName("UpdatedAt")
                public String updatedAt;
            }

        }
    }
}
