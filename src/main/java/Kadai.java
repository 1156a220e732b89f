/*
 * A four-function integer calculator in JavaFX. start builds a menu bar, a label, a text field and
 * a 4x4 grid of buttons, and each button's graphic is a tile cut from a sprite-sheet image.
 * ButtonEventHandler drives the calculation through shared fields: while log is empty, digits
 * build value1, then value2 once an operator is stored in state. "=" calls calc and writes the
 * expression and its result to log. delete, reached from the C button or the context menu, copies
 * a finished log into the label and resets every field, and MenuEventHandler swaps the sheet image
 * to recolor all buttons.
 */
import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

public class Kadai extends Application {
  //テキストで入力されたボタンデータが何に属するかを判定する
  private static final int DATA_TYPE_MARK = 1;
  /**
   * getDataType returns VALUE for digit ids, MARK for operators, C and =, and 0 for anything else,
   * which the button handler ignores.
   */
  private static final int DATA_TYPE_VALUE = 2;
  //ボタンの数
  private static final int BUTTON_COUNT = 16;
  //背景色の数
  private static final int COLOR_COUNT = 4;
  //背景色の定数化
  private static final int BUTTON_B = 0;
  /**
   * These indexes must stay aligned with the order of color, fileName, rm and im, and with the ids
   * that MenuEventHandler checks.
   */
  private static final int BUTTON_R = 1;
  private static final int BUTTON_G = 2;
  private static final int BUTTON_O = 3;
  //背景色の取得
  private int btColor = BUTTON_B;
  //ボタンとボタンに使う画像
  private ImageView[] iv = new ImageView[BUTTON_COUNT];
  /**
   * iv[i] is the graphic of bt[i], and index i maps to column i % 4, row i / 4 in both the grid
   * and the sheet.
   */
  private Button[] bt = new Button[BUTTON_COUNT];
  //ボタンイメージ画像
  Image[] im = new Image[COLOR_COUNT];
  //それぞれのイメージのサイズ
  private double btWidth;
  /**
   * Derived from im[0] only, so all four sheets are cut with the same tile size.
   */
  private double btHeight;
  //加減乗除に必要な変数
  private int value1 = 0;
  private int value2 = 0;
  private int result = 0;
  /**
   * A non-empty log means a calculation has finished, and while it is set, digit presses are
   * ignored until delete clears it.
   */
  private String log = "";
  private String state = "";
  /**
   * Set on the first digit of value2. Once it is true, operator presses no longer replace state,
   * and only delete resets it.
   */
  private boolean flag = false;

  //テキストフィールドとラベル
  private TextField tf;
  private Label lb;

  @Override
  public void start(Stage primaryStage) throws Exception {
    //ボタン数分の各々やり取りするボタンの取得
    String[] data = {"0", "1", "2", "C", "3", "4", "5", "+", "6", "7", "8", "-",
        "9", "=", "/", "*"};
    //各背景色
    String[] color = {"青", "赤", "緑", "橙"};
    String[] fileName = {"calcB.png", "calcR.png", "calcG.png", "calcO.png"};
    int y = 0;
    lb = new Label();
    ContextMenu cm = new ContextMenu();
    MenuItem mi01 = new MenuItem("クリア");
    cm.getItems().add(mi01);
    PopupEventHandler handler = new PopupEventHandler();
    cm.addEventHandler(ActionEvent.ANY, handler);

    //色変更メニューバー
    MenuBar mb = new MenuBar();
    mb.setBackground(
        new Background(new BackgroundFill(Color.LIGHTGRAY, null, null)));
    Menu menu01 = new Menu("色変更");
    ToggleGroup tg = new ToggleGroup();
    RadioMenuItem[] rm = new RadioMenuItem[COLOR_COUNT];
    for (int i = 0; i < rm.length; i++) {
      rm[i] = new RadioMenuItem(color[i]);
      rm[i].setId(color[i]);
      rm[i].setToggleGroup(tg);
    }
    mb.getMenus().add(menu01);
    ObservableList<MenuItem> ol = menu01.getItems();
    for (int i = 0; i < rm.length; i++) {
      ol.add(rm[i]);
    }
    // This only marks the radio item, and the initial images come from btColor, which is also the
    // blue index.
    rm[BUTTON_B].setSelected(true);

    MenuEventHandler menuHandler = new MenuEventHandler();
    // The handler sits on the menu rather than on each item, and it reads the chosen item from the
    // event target.
    menu01.addEventHandler(ActionEvent.ANY, menuHandler);

    //色ボタンの登録
    for (int i = 0; i < im.length; i++) {
      im[i] = new Image(fileName[i]);
    }
    //各ボタンの幅・高さの変数化（画像のサイズを変数化）
    btWidth = im[0].getWidth() / 4;
    btHeight = im[0].getHeight() / 4;
    //ボタンを写真に使用するために変換
    for (int i = 0; i < iv.length; i++) {
      iv[i] = new ImageView(im[btColor]);
    }
    //ボタン処理を起動
    ButtonEventHandler handler01 = new ButtonEventHandler();
    for (int i = 0; i < bt.length; i++) {
      int image_x;
      //x座標は i を4で割った余り
      image_x = i % 4;
      // This is equivalent to i / 4: for i = 5, y is 1 and image_x is 1.
      if (i > 0) {
        //y座標は0から始まり、iが4の倍数の時に＋1
        y = (i % 4) == 0 ? y + 1 : y;
      }
      //イメージIVが入ったボタンを作成する
      bt[i] = new Button();
      //ボタンのid変数にid部分に設定する名称を取得
      bt[i].setId(data[i]);
      //ボタンに対して右クリックができるメソッド
      bt[i].setContextMenu(cm);
      //ボタンのアクションを登録
      bt[i].addEventHandler(ActionEvent.ANY, handler01);
      //画像をどのあたりで切り取るかの処理
      Rectangle2D rec = new Rectangle2D(btWidth * image_x, btHeight * y, btWidth, btHeight);
      iv[i].setViewport(rec);
      //ボタンの処理に応じてボタンの写真を割り当てる
      bt[i].setGraphic(iv[i]);
    }
    //テキストフィールド作成
    tf = new TextField("" + value1);

    //グリッドパネル生成
    GridPane gp = new GridPane();
    //追加時のy座標
    int i_y = 0;
    // This repeats the column and row arithmetic of the tile loop so that the grid cells match the
    // tiles.
    for (int i = 0; i < bt.length; i++) {
      int view_x = i % 4;
      if (i > 0) {
        //  update at 4, 8, 12
        i_y = (i % 4) == 0 ? i_y + 1 : i_y;
      }
      gp.add(bt[i], view_x, i_y);
    }
    VBox vbox = new VBox();
    vbox.setBackground(null);
    ObservableList<Node> children = vbox.getChildren();
    children.add(mb);
    children.add(lb);
    children.add(tf);
    children.add(gp);
    //シーンオブジェクトの生成
    Scene scene = new Scene(vbox);
    //ステージをセットしてタイトルを表示する
    primaryStage.setScene(scene);
    primaryStage.setTitle("簡易電卓アプリ");
    primaryStage.show();
  }

  private class ButtonEventHandler implements EventHandler<ActionEvent> {

    @Override
    public void handle(ActionEvent event) {
      // The cast holds because this handler is only registered on Buttons.
      Button bt = (Button) event.getTarget();
      //数字ボタンの場合は STATE状態に応じて value の 1 か 2 の値に文字列を加える
      if (getDataType(bt.getId()) == DATA_TYPE_VALUE && log.length()
          == 0) {//数字ボタンが押された場合はstate状態に応じてvalueの1か２の値に文字列を加える
        if (state.equals("")) {
          // Appends the digit as text and reparses it. 12 followed by "3" gives "123", which is
          // 123. The leading "0" of 0 followed by "5" is dropped. A digit that would take the
          // number beyond the int range is refused, and the text field says so.
          try {
            value1 = Integer.parseInt(value1 + bt.getId());
            tf.setText("" + value1);
          } catch (NumberFormatException e) {
            tf.setText("桁数が多すぎます");
          }
        } else {
          if (flag == false) {
            // After the first digit of the second operand, the operator branch below keeps state.
            flag = true;
          }
          try {
            // This follows the same appending and overflow rule as value1.
            value2 = Integer.parseInt(value2 + bt.getId());
            tf.setText("" + value2);
          } catch (NumberFormatException e) {
            tf.setText("桁数が多すぎます");
          }
        }
        //数字ボタン以外のボタンが押された場合
      } else if (getDataType(bt.getId()) == DATA_TYPE_MARK) {
        /*状態が＋ー＊／で、＝が押されていない場合、クリックされたボタンの種別（＋・ー・＊・／）を state に記憶し，
        テキストフィールドに state の値（「＋」 もしくは「－」もしくは「＊」もしくは「／」）を表示する
        */
        if (bt.getId().equals("+") || bt.getId().equals("-")
            || bt.getId().equals("/") || bt.getId().equals("*")) {
          // After value2 has begun, the operator is fixed: in "3 + 4 -", the minus is ignored and
          // "+" stays.
          if (flag == false) {
            state = bt.getId();
            tf.setText(state);
          }
        } else if (bt.getId().equals("C")) {//クリアが押された時
          delete();
        } else if (bt.getId().equals("=") && state.length() != 0) {//計算実行
          try {
            result = calc();
            log = value1 + " " + state + " " + value2 + " = " + result;
          } catch (ArithmeticException e) {//0で割った場合と、結果がintの範囲を超えた場合
            log = value1 + " " + state + " " + value2 + " = エラー";
          }
          tf.setText(log);
        }
      }
    }
  }

  private class MenuEventHandler implements EventHandler<ActionEvent> {

    @Override
    public void handle(ActionEvent event) {
      RadioMenuItem met = (RadioMenuItem) event.getTarget();
      // This starts above every valid index, so an unrecognized id fails the check below and
      // leaves the images unchanged.
      int no = 1000;
      if (met.getId().equals("青")) {
        no = BUTTON_B;
      } else if (met.getId().equals("赤")) {
        no = BUTTON_R;
      } else if (met.getId().equals("緑")) {
        no = BUTTON_G;
      } else if (met.getId().equals("橙")) {
        no = BUTTON_O;
      }
      //no = 0,1,2,3以外が渡されることはないから無視
      if (no < COLOR_COUNT) {  //画像がIVに変換される
        for (int i = 0; i < iv.length; i++) {
          // The fresh ImageViews have no viewport, so the loop below must cut each tile again and
          // reattach it to its button.
          iv[i] = new ImageView(im[no]);
        }
      }

      //フィールドのボタン取得
      int i_y = 0;
      for (int i = 0; i < bt.length; i++) {
        int view_x = i % 4;
        if (i > 0) {
          //  update at 4, 8, 12
          i_y = (i % 4) == 0 ? i_y + 1 : i_y;
        }
        Rectangle2D rec = new Rectangle2D(btWidth * view_x, btHeight * i_y, btWidth, btHeight);
        iv[i].setViewport(rec);
        bt[i].setGraphic(iv[i]);
      }

      met.isSelected();
    }
  }

  private class PopupEventHandler implements EventHandler<ActionEvent> {

    @Override
    public void handle(ActionEvent event) {
      // The one context menu is shared by all buttons, so right-clicking any of them and choosing
      // クリア resets the calculator just like C does.
      delete();
    }
  }

  //計算
  private int calc() {
    //初期値は0
    int result = 0;
    if (state.equals("+")) {
      // addExact throws ArithmeticException on overflow, so 2147483647 + 1 reaches the catch in
      // the "=" branch and shows エラー.
      result = Math.addExact(value1, value2);
    } else if (state.equals("-")) {
      result = value1 - value2;
    } else if (state.equals("*")) {
      // multiplyExact throws ArithmeticException on overflow in the same way as addExact.
      result = Math.multiplyExact(value1, value2);
    } else if (state.equals("/")) {//整数型の計算で切り捨てされる入力された整数に関しては不足が出るため考慮しない
      // Integer division truncates, so 7 / 2 gives 3. A value2 of 0 throws ArithmeticException,
      // and the "=" branch then shows エラー.
      result = value1 / value2;
    }
    // When state matches no operator, the result is 0, but the "=" branch only calls this method
    // when state is non-empty.
    return result;
  }

  //削除
  private void delete() {
    // The label keeps the last finished expression, and clearing before any "=" leaves the label's
    // earlier text in place.
    if (log.length() > 0) {
      lb.setText(log);
    }

    result = 0;
    value1 = 0;
    value2 = 0;
    log = "";
    state = "";
    // "0" matches the reset value1, so the next digit starts a fresh number.
    tf.setText("0");
    flag = false;
  }

  //ボタンから呼ばれた時変数の値に応じて分岐する
  private int getDataType(String id) {
    // The default 0 is neither data type, so an unknown id falls through both branches of the
    // button handler.
    int value = 0;
    if (id.equals("0") || id.equals("1") || id.equals("2")
        || id.equals("3") || id.equals("4") || id.equals("5")
        || id.equals("6") || id.equals("7") || id.equals("8")
        || id.equals("9")) {
      value = DATA_TYPE_VALUE;
    } else if (id.equals("C") || id.equals("+") || id.equals("-")
        || id.equals("/") || id.equals("*") || id.equals("=")) {
      value = DATA_TYPE_MARK;
    }
    return value;
  }

  public static void main(String[] args) {
    launch(args);
  }
}
