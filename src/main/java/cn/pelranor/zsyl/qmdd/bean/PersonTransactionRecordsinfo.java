/*
 * Holds one page of trade-bill data as plain lists plus a count, and lets its two filter element
 * types be passed between activities as Parcelables. StateDatasBean and TypeDatasBean share
 * NamedId's id and name fields and its write and read code, and differ only in the CREATOR that
 * builds their own class. DatasBean rows are not parcelable. The lists start empty, and their
 * getters return the held lists themselves, so adding to a returned list changes this object.
 */
package cn.pelranor.zsyl.qmdd.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One page of the trade bill (get_trade_list): the rows, their total, and the order states and
 * types the bill can be filtered by. The filter lists travel to ScreeningActivity as parcels.
 */
public class PersonTransactionRecordsinfo {
    /**
     * Only a setter exists for the total, so no method of this class reads it back.
     */
    private int total_count;
    private ArrayList<StateDatasBean> state_datas = new ArrayList<>();
    private ArrayList<TypeDatasBean> type_datas = new ArrayList<>();
    private ArrayList<DatasBean> datas = new ArrayList<>();

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public ArrayList<StateDatasBean> getState_datas() {
        return state_datas;
    }

    /**
     * Replaces the held list reference, including with null, which later getters then return.
     */
    public void setState_datas(ArrayList<StateDatasBean> state_datas) {
        this.state_datas = state_datas;
    }

    public ArrayList<TypeDatasBean> getType_datas() {
        return type_datas;
    }

    public void setType_datas(ArrayList<TypeDatasBean> type_datas) {
        this.type_datas = type_datas;
    }

    public ArrayList<DatasBean> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<DatasBean> datas) {
        this.datas = datas;
    }

    /** An id and its name, as the filter lists hold them. */
    public static class NamedId implements Parcelable {
        private int id;
        private String name = "";

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public int describeContents() {
            // 0 says the parcel carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order, int id then string name, is the parcel layout. readFromParcel must
            // read in the same order, or the values come back wrong.
            dest.writeInt(id);
            dest.writeString(name);
        }

        /**
         * Package-private, so only code in this package, such as the CREATORs below, fills a bean
         * this way. It overwrites both fields of an already built instance.
         */
        void readFromParcel(Parcel in) {
            id = in.readInt();
            name = in.readString();
        }
    }

    /** One order state the bill can be filtered by. */
    public static class StateDatasBean extends NamedId {
        /**
         * Android looks up this public static CREATOR by name when it reads a StateDatasBean back
         * from a Parcel, for example from an Intent's extras. Without it the bean could be written
         * but not read.
         */
        public static final Creator<StateDatasBean> CREATOR = new Creator<StateDatasBean>() {
            @Override
            public StateDatasBean createFromParcel(Parcel in) {
                // The no-argument constructor builds the bean, then the parcel's values replace
                // the default id 0 and name "".
                StateDatasBean bean = new StateDatasBean();
                bean.readFromParcel(in);
                return bean;
            }

            @Override
            public StateDatasBean[] newArray(int size) {
                return new StateDatasBean[size];
            }
        };
    }

    /** One order type the bill can be filtered by. */
    public static class TypeDatasBean extends NamedId {
        /**
         * Same pattern as StateDatasBean's CREATOR, so a parcelled TypeDatasBean reads back as its
         * own class.
         */
        public static final Creator<TypeDatasBean> CREATOR = new Creator<TypeDatasBean>() {
            @Override
            public TypeDatasBean createFromParcel(Parcel in) {
                TypeDatasBean bean = new TypeDatasBean();
                bean.readFromParcel(in);
                return bean;
            }

            @Override
            public TypeDatasBean[] newArray(int size) {
                return new TypeDatasBean[size];
            }
        };
    }

    /** One trade: when it was paid, what for, how much, its state and type, and whether it came in. */
    public static class DatasBean {
        private String pay_time = "";
        private String description = "";
        /**
         * The price is kept as the text received; nothing here parses it as a number.
         */
        private String price = "";
        private int order_state;
        private int order_type;
        private String order_state_name = "";
        private String order_type_name = "";
        /**
         * Held as an int, not a boolean, so values other than 0 and 1 are kept unchanged.
         */
        private int if_add;

        public String getPay_time() {
            return pay_time;
        }

        public void setPay_time(String pay_time) {
            this.pay_time = pay_time;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getOrder_state() {
            return order_state;
        }

        public void setOrder_state(int order_state) {
            this.order_state = order_state;
        }

        public int getOrder_type() {
            return order_type;
        }

        public void setOrder_type(int order_type) {
            this.order_type = order_type;
        }

        public String getOrder_state_name() {
            return order_state_name;
        }

        public void setOrder_state_name(String order_state_name) {
            this.order_state_name = order_state_name;
        }

        public String getOrder_type_name() {
            return order_type_name;
        }

        public void setOrder_type_name(String order_type_name) {
            this.order_type_name = order_type_name;
        }

        public int getIf_add() {
            return if_add;
        }

        public void setIf_add(int if_add) {
            this.if_add = if_add;
        }
    }
}
