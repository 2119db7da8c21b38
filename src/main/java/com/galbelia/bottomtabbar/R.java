package com.galbelia.bottomtabbar;

    public final class R {
           public static final class string {
           
           
                 public static final int app_name                                =   0x7f070177;
           };
           public static final class attr {
                 // Copy Base TextView ,it has a Icon and a Text
                 public static final int selected_icon                           =   0x7f01009e;//get selected Icon resourceID
                 public static final int unselected_icon                         =   0x7f01009f;//get unselected iconResourceID
                 public static final int text_unselected_color                   =   0x7f0100a0;//get text_unselected_color int value
                 public static final int text_selected_color                     =   0x7f0100a1;//get text_selected_color int value
                 public static final int default_selected                        =   0x7f0100a2;//whether the object is default selected
          };

	public static final class styleable {
		// the styleable properties of TextView attr
		public static final int[]               SelectableView                =   {  0x7f01009e ,0x7f01009f ,0x7f0100a0, 0x7f0100a1,0x7f0100a2};
		public static final int                 SelectableView_selected_icon  =    0;
		public static final int                 SelectableView_unselected_icon=    1;
		public static final int                 SelectableView_text_unselected_color=2;
		public static final int                 SelectableView_text_selected_color=  3; 
		public static final int                 SelectableView_default_selected=    4;
		public static final  int[]              selected_color                =   {  };
        }

 }
